/*
 * Parcelable member of a room: kind of use, access end time, mobile, real name and proposer. None
 * of these fields has a setter, so they stay as created or unparcelled.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a room and the end of their door access (ms, 0 = awaiting confirmation).
 */
public class AVMember implements Parcelable {
    /**
     * Boxed, so an absent value stays null rather than becoming 0.
     */
    private Integer useKind;
    /**
     * Per the class note, 0 means the member is still awaiting confirmation, so check for 0 before
     * treating the value as a time.
     */
    private long endTime;
    private String mobile;
    private String realName;
    private String proposer;

    public AVMember() {
    }

    protected AVMember(Parcel in) {
        // readValue pairs with writeValue, which tags the value's type and can carry null, unlike
        // readInt and writeInt.
        useKind = (Integer) in.readValue(Integer.class.getClassLoader());
        endTime = in.readLong();
        mobile = in.readString();
        realName = in.readString();
        proposer = in.readString();
    }

    public static final Creator<AVMember> CREATOR = new Creator<AVMember>() {
        @Override
        public AVMember createFromParcel(Parcel in) {
            return new AVMember(in);
        }

        @Override
        public AVMember[] newArray(int size) {
            return new AVMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, matching the read order in the Parcel constructor.
        dest.writeValue(useKind);
        dest.writeLong(endTime);
        dest.writeString(mobile);
        dest.writeString(realName);
        dest.writeString(proposer);
    }

    public Integer getUseKind() {
        return useKind;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealName() {
        return realName;
    }

    public String getProposer() {
        return proposer;
    }
}
