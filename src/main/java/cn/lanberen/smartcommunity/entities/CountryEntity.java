/*
 * Holds one row of the city, district or neighbourhood pickers: id, name, a first-letter string
 * and an int area code. It is a Parcelable so a picked row can be handed to another screen, and
 * the parcel carries all four fields.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city, district or neighbourhood row of the pickers; code is the area code.
 */
public class CountryEntity implements Parcelable {
    private String id;
    private String name;
    private String firstLetter;
    private int code;

    public CountryEntity() {
    }

    /**
     * Reads three strings and then the int code, the order writeToParcel uses; changing one side
     * alone misreads every field after the change.
     */
    protected CountryEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        firstLetter = in.readString();
        code = in.readInt();
    }

    public static final Creator<CountryEntity> CREATOR = new Creator<CountryEntity>() {
        @Override
        public CountryEntity createFromParcel(Parcel in) {
            return new CountryEntity(in);
        }

        @Override
        public CountryEntity[] newArray(int size) {
            return new CountryEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(firstLetter);
        dest.writeInt(code);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
