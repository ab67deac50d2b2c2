/*
 * Parcelable holder for a category's id and name, so it can travel in an Intent or Bundle.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goods category of a store.
 */
public class AVCategory implements Parcelable {
    private String objectId;
    private String name;

    public AVCategory() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; reordering either side breaks
     * restoring.
     */
    protected AVCategory(Parcel in) {
        objectId = in.readString();
        name = in.readString();
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AVCategory> CREATOR = new Creator<AVCategory>() {
        @Override
        public AVCategory createFromParcel(Parcel in) {
            return new AVCategory(in);
        }

        @Override
        public AVCategory[] newArray(int size) {
            return new AVCategory[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(name);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
