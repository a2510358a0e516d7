/*
 * Describes one parking space by its number, state, type, plate and geo_state, all as Strings, and
 * implements Parcelable so an instance can be passed between Android components. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and CREATOR is what the
 * platform calls to rebuild an instance from a parcel.
 */
package com.dratabex.set.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 泊位信息
 */

public class SpacesInfo implements Parcelable {

    private String spaces;
    private String spacestate;
    private String type;
    private String plate;
    private String geo_state;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGeo_state() {
        return geo_state;
    }

    public void setGeo_state(String geo_state) {
        this.geo_state = geo_state;
    }

    public String getSpaces() {
        return spaces;
    }

    public String getSpacestate() {
        return spacestate;
    }

    public void setSpacestate(String spacestate) {
        this.spacestate = spacestate;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    /**
     * Sets only the space number and leaves the state, type, plate and geo_state null.
     */
    public SpacesInfo(String spaces) {
        this.spaces = spaces;
    }

    public SpacesInfo() {

    }

    /**
     * Lists all five fields with quoted values, so a null field shows as 'null'.
     */
    @Override
    public String toString() {
        return "SpacesInfo{" +
                "spaces='" + spaces + '\'' +
                ", spacestate='" + spacestate + '\'' +
                ", type='" + type + '\'' +
                ", plate='" + plate + '\'' +
                ", geo_state='" + geo_state + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (spaces, spacestate, type, plate, geo_state) must match the read
        // order in the Parcel constructor exactly; reordering one side alone would put values into
        // the wrong fields.
        dest.writeString(this.spaces);
        dest.writeString(this.spacestate);
        dest.writeString(this.type);
        dest.writeString(this.plate);
        dest.writeString(this.geo_state);
    }

    /**
     * Android looks up this static CREATOR field by name to unparcel SpacesInfo, so removing or
     * renaming it breaks every transfer that uses this class.
     */
    public static final Creator<SpacesInfo> CREATOR = new Creator<SpacesInfo>() {
        @Override
        public SpacesInfo createFromParcel(Parcel source) {
            return new SpacesInfo(source);
        }

        @Override
        public SpacesInfo[] newArray(int size) {
            // Returns an array of nulls with the requested length for the platform to fill.
            return new SpacesInfo[size];
        }
    };

    /**
     * Reads the strings back in the same order they were written and restores nulls as null.
     */
    protected SpacesInfo(Parcel in) {
        this.spaces = in.readString();
        this.spacestate = in.readString();
        this.type = in.readString();
        this.plate = in.readString();
        this.geo_state = in.readString();
    }
}
