/*
 * Moves a client between the network, offline storage and screens. The public constructors build
 * it directly, and the Parcel constructor and writeToParcel carry it across Intents in one fixed
 * order. The setters change the name, mobile, location, coordinates and status in place.
 */
package com.jalrera.starcke.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client (customer). Comes from PostClientDetails / PostUpdatedAddedClientList, is stored
 * offline and passed between screens as a Parcelable. Flag is "NewClient" or "UpdatedClient";
 * Status "0" means the client was removed.
 */
public class CustomerDataModel implements Parcelable {

    /**
     * The only int field; BusinessFragment sends it as ClientID through String.valueOf, so 42
     * becomes "42".
     */
    private int CustomerID;
    private String CustomerName;
    private String ContactPerson;
    private String Mobile;
    private String Landline;
    private String Location;
    private String Email;
    private String Longitude;
    private String Latitude;
    private String Status;
    private String Flag;

    /**
     * Leaves every String null and CustomerID 0 until setters or reflection fill them.
     */
    public CustomerDataModel() {
    }

    /**
     * After the int, every argument is a String, so the compiler cannot catch two swapped
     * arguments; the order matches the Parcel layout.
     */
    public CustomerDataModel(int customerID, String customerName, String contactPerson, String mobile, String landline,
                             String location, String email, String longitude, String latitude, String status, String flag) {
        CustomerID = customerID;
        CustomerName = customerName;
        ContactPerson = contactPerson;
        Mobile = mobile;
        Landline = landline;
        Location = location;
        Email = email;
        Longitude = longitude;
        Latitude = latitude;
        Status = status;
        Flag = flag;
    }

    /**
     * Mirrors writeToParcel: the int first, then the ten strings from CustomerName to Flag;
     * reordering one side alone shifts every later value.
     */
    protected CustomerDataModel(Parcel in) {
        CustomerID = in.readInt();
        CustomerName = in.readString();
        ContactPerson = in.readString();
        Mobile = in.readString();
        Landline = in.readString();
        Location = in.readString();
        Email = in.readString();
        Longitude = in.readString();
        Latitude = in.readString();
        Status = in.readString();
        Flag = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds the client, for instance for
     * getParcelableExtra("cust_model").
     */
    public static final Creator<CustomerDataModel> CREATOR = new Creator<CustomerDataModel>() {
        @Override
        public CustomerDataModel createFromParcel(Parcel in) {
            return new CustomerDataModel(in);
        }

        @Override
        public CustomerDataModel[] newArray(int size) {
            return new CustomerDataModel[size];
        }
    };

    /**
     * 0 means no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here fixes the layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CustomerID);
        dest.writeString(CustomerName);
        dest.writeString(ContactPerson);
        dest.writeString(Mobile);
        dest.writeString(Landline);
        dest.writeString(Location);
        dest.writeString(Email);
        dest.writeString(Longitude);
        dest.writeString(Latitude);
        dest.writeString(Status);
        dest.writeString(Flag);
    }

    public int getCustomerID() {
        return CustomerID;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    /**
     * Parceling copies the values, so a change made after the client was sent in an Intent does
     * not reach the receiving screen.
     */
    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getContactperson() {
        return ContactPerson;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getLandline() {
        return Landline;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getFlag() {
        return Flag;
    }
}
