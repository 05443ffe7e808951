/*
 * Holds one meeting purpose as an int id and a label. It is parceled in id-then-label order so it
 * can move between screens.
 */
package com.jalrera.starcke.model.dbModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A meeting purpose from PostPurposeList, stored offline and passed between screens as "purs_model".
 */
public class PurposeList implements Parcelable {
    /**
     * PurposeID is an int, so an absent key reads as 0.
     */
    private int PurposeID;
    private String Purpose;

    /**
     * This is the only declared constructor. It must read the fields in the order writeToParcel
     * writes them, or the id and label come back wrong.
     */
    protected PurposeList(Parcel in) {
        PurposeID = in.readInt();
        Purpose = in.readString();
    }

    public static final Creator<PurposeList> CREATOR = new Creator<PurposeList>() {
        @Override
        public PurposeList createFromParcel(Parcel in) { return new PurposeList(in); }

        @Override
        public PurposeList[] newArray(int size) { return new PurposeList[size]; }
    };

    public int getPurposeID() { return PurposeID; }

    public String getPurpose() { return Purpose; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PurposeID);
        dest.writeString(Purpose);
    }
}
