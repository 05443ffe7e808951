/*
 * Carries one visit row between screens. writeToParcel flattens the nineteen strings and then the
 * double and the int in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The only constructor takes a Parcel and there are no setters, so
 * outside parceling the fields are filled by reflection from the reply.
 */
package com.jalrera.starcke.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One visit of a day for claims (PostMeetingDetailsForClaims). Parcelable because it is handed
 * to the claim screen. MeetingType "checkout" marks a check-out row; ClaimFlag "Claimed" marks a
 * visit already claimed.
 */
public class ClaimsVisitDetailsDataModel implements Parcelable {

    private String CompanyName;
    private String DistanceTravelled;
    private String MeetingID;
    private String StartLatitude;
    private String StartLongitude;
    private String EndLatitude;
    private String EndLongitude;
    private String StartLocation;
    private String EndLocation;
    private String OnDate;
    private String ModeOfTravel;
    private String ClaimFlag;
    private String InTime;
    private String OutTime;
    private String TimeSpent;
    private String Phone;
    private String MeetingType;
    private String Status;
    private String UserId;
    /**
     * BaseFare and MotID are primitives, so they can never be null; when no value is set they stay
     * 0.0 and 0.
     */
    private double BaseFare;
    private int MotID;

    /**
     * Reads in exactly the order of writeToParcel. Moving, adding or dropping a field on one side
     * only shifts every later value; for example, reading DistanceTravelled before CompanyName
     * would swap those two.
     */
    protected ClaimsVisitDetailsDataModel(Parcel in) {
        CompanyName = in.readString();
        DistanceTravelled = in.readString();
        MeetingID = in.readString();
        StartLatitude = in.readString();
        StartLongitude = in.readString();
        EndLatitude = in.readString();
        EndLongitude = in.readString();
        StartLocation = in.readString();
        EndLocation = in.readString();
        OnDate = in.readString();
        ModeOfTravel = in.readString();
        ClaimFlag = in.readString();
        InTime = in.readString();
        OutTime = in.readString();
        TimeSpent = in.readString();
        Phone = in.readString();
        MeetingType = in.readString();
        Status = in.readString();
        UserId = in.readString();
        // The double and the int come after all the strings on both sides, and readDouble and
        // readInt must meet writeDouble and writeInt at the same positions.
        BaseFare = in.readDouble();
        MotID = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the object, for
     * instance for getParcelableExtra; newArray serves typed arrays.
     */
    public static final Creator<ClaimsVisitDetailsDataModel> CREATOR = new Creator<ClaimsVisitDetailsDataModel>() {
        @Override
        public ClaimsVisitDetailsDataModel createFromParcel(Parcel in) {
            return new ClaimsVisitDetailsDataModel(in);
        }

        @Override
        public ClaimsVisitDetailsDataModel[] newArray(int size) {
            return new ClaimsVisitDetailsDataModel[size];
        }
    };

    /**
     * 0 means the object carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are not used; the order of writes here is the layout the Parcel constructor
     * depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CompanyName);
        dest.writeString(DistanceTravelled);
        dest.writeString(MeetingID);
        dest.writeString(StartLatitude);
        dest.writeString(StartLongitude);
        dest.writeString(EndLatitude);
        dest.writeString(EndLongitude);
        dest.writeString(StartLocation);
        dest.writeString(EndLocation);
        dest.writeString(OnDate);
        dest.writeString(ModeOfTravel);
        dest.writeString(ClaimFlag);
        dest.writeString(InTime);
        dest.writeString(OutTime);
        dest.writeString(TimeSpent);
        dest.writeString(Phone);
        dest.writeString(MeetingType);
        dest.writeString(Status);
        dest.writeString(UserId);
        dest.writeDouble(BaseFare);
        dest.writeInt(MotID);
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getDistanceTravelled() {
        return DistanceTravelled;
    }

    public String getMeetingID() {
        return MeetingID;
    }

    public String getStartLatitude() {
        return StartLatitude;
    }

    public String getStartLongitude() {
        return StartLongitude;
    }

    public String getEndLatitude() {
        return EndLatitude;
    }

    public String getEndLongitude() {
        return EndLongitude;
    }

    public String getStartLocation() {
        return StartLocation;
    }

    public String getEndLocation() {
        return EndLocation;
    }

    public String getOnDate() {
        return OnDate;
    }

    public String getModeOfTravel() {
        return ModeOfTravel;
    }

    public String getClaimFlag() {
        return ClaimFlag;
    }

    public String getInTime() {
        return InTime;
    }

    public String getOutTime() {
        return OutTime;
    }

    public String getTimeSpent() {
        return TimeSpent;
    }

    public String getPhone() {
        return Phone;
    }

    public String getMeetingType() {
        return MeetingType;
    }

    public String getStatus() {
        return Status;
    }

    public String getUserId() {
        return UserId;
    }

    public double getBaseFare() {
        return BaseFare;
    }

    public int getMotID() {
        return MotID;
    }
}
