/*
 * Holds a guest's name, gender code, phone number and arrival time as a long, with gender taking
 * the MALE or FEMALE constant and starting at MALE. Instances are rebuilt from a Parcel through
 * the CREATOR below.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客人信息
 */
public class AVGuestInfo implements Parcelable {

    /**
     * 男
     */
    public static final int MALE = 1;
    /**
     * 女
     */
    public static final int FEMALE = 2;
    /**
     * 访客姓名
     */
    private String name;
    /**
     * 性别
     * {@link #MALE}
     * {@link #FEMALE}
     */
    private int gender = MALE;
    /**
     * 电话
     */
    private String number;
    /**
     * 预计到访时间
     */
    private long arrivalTime;


    public AVGuestInfo() {
    }

    protected AVGuestInfo(Parcel in) {
    }

    /**
     * Builds each instance through the Parcel constructor; newArray only allocates an array of the
     * given size with every slot null.
     */
    public static final Creator<AVGuestInfo> CREATOR = new Creator<AVGuestInfo>() {
        @Override
        public AVGuestInfo createFromParcel(Parcel in) {
            return new AVGuestInfo(in);
        }

        @Override
        public AVGuestInfo[] newArray(int size) {
            return new AVGuestInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
