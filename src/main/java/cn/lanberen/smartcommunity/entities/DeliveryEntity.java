/*
 * Holds one delivery address, namely id, recipient name, mobile number and address text, and
 * carries it between screens as a Parcelable. All four fields are strings and have only getters,
 * so they stay as built.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address.
 */
public class DeliveryEntity implements Parcelable {
    private String id;
    private String name;
    private String mobile;
    private String address;

    public DeliveryEntity() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; a null string written there
     * reads back as null.
     */
    protected DeliveryEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        mobile = in.readString();
        address = in.readString();
    }

    public static final Creator<DeliveryEntity> CREATOR = new Creator<DeliveryEntity>() {
        @Override
        public DeliveryEntity createFromParcel(Parcel in) {
            return new DeliveryEntity(in);
        }

        @Override
        public DeliveryEntity[] newArray(int size) {
            return new DeliveryEntity[size];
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
        dest.writeString(mobile);
        dest.writeString(address);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }
}
