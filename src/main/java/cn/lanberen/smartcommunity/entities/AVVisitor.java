/*
 * Holds one visitor record, carried between components as a Parcelable: a name, a gender int, a
 * phone number, a byCar flag, a car number, a long time, an expireTime string and an id. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them. That order
 * differs from the declaration order, because visitortelNo travels before visitormale.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class AVVisitor implements Parcelable {
    private String visitorname;
    private int visitormale;
    private String visitortelNo;
    private int byCar;
    private String visitorCarNo;
    private long time;
    /**
     * expireTime is kept as a String while time is a long; the class does no conversion between
     * them.
     */
    private String expireTime;

    private String id;

    public AVVisitor( ) {
    }

    /**
     * The read order must match writeToParcel exactly; swapping the second string and the first
     * int would misread every field that follows.
     */
    protected AVVisitor(Parcel in) {
        visitorname = in.readString();
        visitortelNo = in.readString();
        visitormale = in.readInt();
        byCar = in.readInt();
        visitorCarNo = in.readString();
        time = in.readLong();
        expireTime = in.readString();
        id = in.readString();
    }

    public static final Creator<AVVisitor> CREATOR = new Creator<AVVisitor>() {
        @Override
        public AVVisitor createFromParcel(Parcel in) {
            return new AVVisitor(in);
        }

        @Override
        public AVVisitor[] newArray(int size) {
            return new AVVisitor[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(visitorname);
        dest.writeString(visitortelNo);
        dest.writeInt(visitormale);
        dest.writeInt(byCar);
        dest.writeString(visitorCarNo);
        dest.writeLong(time);
        dest.writeString(expireTime);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getVistorname and setVistorname, like getVisitorname and setVisitorname, use the single
     * visitorname field, so either pair reads or overwrites the same value.
     */
    public String getVistorname() {
        return visitorname;
    }

    public void setVistorname(String vistorname) {
        this.visitorname = vistorname;
    }

    public String getVisitortelNo() {
        return visitortelNo;
    }

    public void setVisitortelNo(String visitortelNo) {
        this.visitortelNo = visitortelNo;
    }

    /**
     * getVisitortemale and setVisitortemale read and write visitormale.
     */
    public int getVisitortemale() {
        return visitormale;
    }

    public void setVisitortemale(int visitortemale) {
        this.visitormale = visitortemale;
    }

    public int getByCar() {
        return byCar;
    }

    public void setByCar(int byCar) {
        this.byCar = byCar;
    }

    public String getVisitorCarNo() {
        return visitorCarNo;
    }

    public void setVisitorCarNo(String visitorCarNo) {
        this.visitorCarNo = visitorCarNo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

     public String getVisitorname() {
        return visitorname;
    }

    public void setVisitorname(String visitorname) {
        this.visitorname = visitorname;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Prints only the name, gender and time; phone, car, expiry and id are left out.
     */
    @Override
    public String toString() {
        return "AVVisitor{" +
                "visitorname='" + visitorname + '\'' +
                ", visitormale=" + visitormale +
                ", time=" + time +
                '}';
    }
}
