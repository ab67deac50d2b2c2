/*
 * Carries one room of the user, with its member list, between screens as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a new field must go
 * in the same place on both sides. The choice flag travels in the parcel; the member adapter does
 * not.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;
import cn.lanberen.lib.adapter.BaseAdapter1;
import java.util.List;

/**
 * A room of the user; the choice flag and member adapter are the lock screen's own state.
 */
public class AVRoom implements Parcelable {
    private String id;
    private String text;
    private String roomInfo;
    private boolean isChoice;
    private boolean isOwner;
    private List<AVMember> avMemberList;
    /**
     * Not written to the parcel and marked transient, so a room rebuilt from a parcel has no
     * adapter until setMemberAdapter is called again.
     */
    private transient BaseAdapter1 memberAdapter;

    public AVRoom() {
    }

    protected AVRoom(Parcel in) {
        id = in.readString();
        text = in.readString();
        roomInfo = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isChoice = in.readByte() != 0;
        isOwner = in.readByte() != 0;
        // Pairs with writeTypedList; a null list written there reads back as null, not as an empty
        // list.
        avMemberList = in.createTypedArrayList(AVMember.CREATOR);
    }

    public static final Creator<AVRoom> CREATOR = new Creator<AVRoom>() {
        @Override
        public AVRoom createFromParcel(Parcel in) {
            return new AVRoom(in);
        }

        @Override
        public AVRoom[] newArray(int size) {
            return new AVRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(roomInfo);
        dest.writeByte((byte) (isChoice ? 1 : 0));
        dest.writeByte((byte) (isOwner ? 1 : 0));
        dest.writeTypedList(avMemberList);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public boolean getIsChoice() {
        return isChoice;
    }

    public void setIsChoice(boolean isChoice) {
        this.isChoice = isChoice;
    }

    public boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public List<AVMember> getAvMemberList() {
        return avMemberList;
    }

    public void setAvMemberList(List<AVMember> avMemberList) {
        this.avMemberList = avMemberList;
    }

    public BaseAdapter1 getMemberAdapter() {
        return memberAdapter;
    }

    public void setMemberAdapter(BaseAdapter1 memberAdapter) {
        this.memberAdapter = memberAdapter;
    }
}
