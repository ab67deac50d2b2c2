/*
 * Holds one message of the user: title, short text, time, type and status, plus name, phone,
 * address, member type, apply date, remark and mainNh fields. It is a Parcelable so a message can
 * be handed to a detail screen such as MessageFragment. Only id, status and the operation flag
 * have setters, so these are the parts a screen can change after loading.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message of the user; types 11 and 17 are applications that need an answer (status 1 agreed, 2 refused).
 */
public class MessageEntity implements Parcelable {
    private String id;
    private String title;
    private String breviary;
    /**
     * MessageFragment passes it straight to DateUtils.formatDate with a year-to-minute pattern.
     */
    private long time;
    /**
     * CommonUtils.getMessageType and getMessageBackground treat 11 and 17 apart from all other
     * types; any other value is shown as a notice.
     */
    private int type;
    private int status;
    private boolean isOperation;
    private String name;
    private String phoneNumber;
    private String address;
    private String memberType;
    private String applyDate;
    private String remark;
    private String mainNh;

    public MessageEntity() {
    }

    /**
     * Fourteen values in the order writeToParcel writes them: three strings, the long time, two
     * ints, the flag byte, then seven strings.
     */
    protected MessageEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        breviary = in.readString();
        time = in.readLong();
        type = in.readInt();
        status = in.readInt();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        isOperation = in.readByte() != 0;
        name = in.readString();
        phoneNumber = in.readString();
        address = in.readString();
        memberType = in.readString();
        applyDate = in.readString();
        remark = in.readString();
        mainNh = in.readString();
    }

    public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel in) {
            return new MessageEntity(in);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(breviary);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeByte((byte) (isOperation ? 1 : 0));
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(address);
        dest.writeString(memberType);
        dest.writeString(applyDate);
        dest.writeString(remark);
        dest.writeString(mainNh);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getBreviary() {
        return breviary;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this object; nothing here sends the new status anywhere.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOperation() {
        return isOperation;
    }

    public void setIsOperation(boolean isOperation) {
        this.isOperation = isOperation;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getMainNh() {
        return mainNh;
    }
}
