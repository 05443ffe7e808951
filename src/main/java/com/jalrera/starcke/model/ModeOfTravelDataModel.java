/*
 * Represents one travel mode as a numeric id and a label. Both fields are parceled in a fixed
 * order, id first and then label, so the object can move through fragment arguments intact.
 */
package com.jalrera.starcke.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A mode of travel (PostTravelByList); Parcelable because it is passed in fragment arguments. */
public class ModeOfTravelDataModel implements Parcelable {

    private int MotId;
    private String ModeOfTravel;

    /** Used for the spinner's placeholder entries. */
    public ModeOfTravelDataModel(String modeOfTravel) {
        // MotId is left at 0 here, so every placeholder entry carries id 0.
        ModeOfTravel = modeOfTravel;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other scrambles the values.
     */
    protected ModeOfTravelDataModel(Parcel in) {
        MotId = in.readInt();
        ModeOfTravel = in.readString();
    }

    public static final Creator<ModeOfTravelDataModel> CREATOR = new Creator<ModeOfTravelDataModel>() {
        @Override
        public ModeOfTravelDataModel createFromParcel(Parcel in) {
            return new ModeOfTravelDataModel(in);
        }

        @Override
        public ModeOfTravelDataModel[] newArray(int size) {
            return new ModeOfTravelDataModel[size];
        }
    };

    public int getMotId() {
        return MotId;
    }

    public String getModeOfTravel() {
        return ModeOfTravel;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(MotId);
        dest.writeString(ModeOfTravel);
    }
}
