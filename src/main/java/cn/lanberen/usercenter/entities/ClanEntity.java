/*
 * One clan member that can be passed in a Parcel, written and read field by field in a fixed
 * order. ClanAdapter reads the nickname, LPP code and bind time for display.
 */
package cn.lanberen.usercenter.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One clan member (a user who bound this user's LPP code), as returned by getFamilyMemberList.
 */
public class ClanEntity implements Parcelable {
    private String nickName;
    private String lppCode;
    private long bindTime;
    private String inviteEntrance;

    /**
     * The only constructor reads from a Parcel, in the same order that writeToParcel writes.
     * Changing one order without the other would mix up the fields.
     */
    protected ClanEntity(Parcel in) {
        nickName = in.readString();
        lppCode = in.readString();
        bindTime = in.readLong();
        inviteEntrance = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(lppCode);
        dest.writeLong(bindTime);
        dest.writeString(inviteEntrance);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract needs this field to rebuild instances; newArray makes typed arrays
     * for parcelled lists.
     */
    public static final Creator<ClanEntity> CREATOR = new Creator<ClanEntity>() {
        @Override
        public ClanEntity createFromParcel(Parcel in) {
            return new ClanEntity(in);
        }

        @Override
        public ClanEntity[] newArray(int size) {
            return new ClanEntity[size];
        }
    };

    public String getNickName() {
        return nickName;
    }

    public String getLppCode() {
        return lppCode;
    }

    public long getBindTime() {
        return bindTime;
    }

    public String getInviteEntrance() {
        return inviteEntrance;
    }
}
