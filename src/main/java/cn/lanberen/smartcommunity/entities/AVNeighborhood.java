/*
 * Carries one neighborhood's details between components as a Parcelable: names, address, ids,
 * contact, property and store fields, flags and a room list. writeToParcel and the Parcel
 * constructor move nineteen fields in one fixed order. The accessors store and return values as
 * given, except getFirstLetter, which turns null into an empty string.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AVNeighborhood implements Parcelable {

    /**
     * name and nhName are separate fields, each with its own accessors and its own parcel slot.
     */
    private String name; // 小区名称
    private String address; // 小区地址
    private int people;
    private String avatar; // 小区图片名称
    private String objectId;
    private String nhName;
    private String senderName;
    private String storeId;

    private String firstLetter;

    /**
     * Never returns null: an unset firstLetter reads as the empty string, which is also what every
     * copy rebuilt from a Parcel reports.
     */
    public String getFirstLetter() {
        return firstLetter == null ? "" : firstLetter;
    }

    private String nhId;
    private String gsdNum;

    private String contactMobile;
    private List<AVNeighborhoodUser> users;
    private String propertyId; // 物业ID

    private String mainNh;
    private String cityName;//城市名称
    private boolean isMainVillage;
    /**
     * isMain is an int and isMainVillage a boolean; each is stored and parcelled on its own, and
     * the class never keeps the two in step.
     */
    private int isMain;
    private int nhType;
    private String propertyStore;

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public int getNhType() {
        return nhType;
    }

    public void setNhType(int nhType) {
        this.nhType = nhType;
    }

    private ArrayList<AVRoom> roomList;

    public ArrayList<AVRoom> getRoomList() {
        return roomList;
    }

    public void setRoomList(ArrayList<AVRoom> roomList) {
        this.roomList = roomList;
    }

    private ArrayList<AVNeighborhood> nhList;

    public AVNeighborhood() {
    }

    /**
     * The read order must mirror writeToParcel exactly. One field out of place shifts every later
     * read. firstLetter, users and nhList are not
     * parcelled and come back null.
     */
    protected AVNeighborhood(Parcel in) {
        name = in.readString();
        address = in.readString();
        people = in.readInt();
        avatar = in.readString();
        objectId = in.readString();
        nhName = in.readString();
        senderName = in.readString();
        storeId = in.readString();
        nhId = in.readString();
        gsdNum = in.readString();
        propertyId = in.readString();
        mainNh = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        isMainVillage = in.readByte() != 0;
        isMain = in.readInt();
        nhType = in.readInt();
        // Uses AVRoom.CREATOR, so each room is rebuilt by AVRoom's own Parcel code, and that code
        // must keep its read and write order in step as well.
        roomList = in.createTypedArrayList(AVRoom.CREATOR);
        contactMobile = in.readString();
        cityName = in.readString();
        propertyStore = in.readString();
    }


    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * getNbName and getNhName both return nhName, so setNhName changes what each of them returns.
     */
    public String getNbName() {
        return nhName;
    }

    public String getNhName() {
        return nhName;
    }

    public void setNhName(String nhName) {
        this.nhName = nhName;
    }

    public String getNhId() {
        return nhId;
    }

    public void setNhId(String nhId) {
        this.nhId = nhId;
    }

    public String getGsdNum() {
        return gsdNum;
    }

    public void setGsdNum(String gsdNum) {
        this.gsdNum = gsdNum;
    }

    public List<AVNeighborhoodUser> getUsers() {
        return users;
    }

    public void setUsers(List<AVNeighborhoodUser> users) {
        this.users = users;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String sender_name) {
        this.senderName = sender_name;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPeople() {
        return people;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public void setMainNh(String mainNh) {
        this.mainNh = mainNh;
    }

    public String getMainNh() {
        return mainNh;
    }

    public void setNhList(ArrayList<AVNeighborhood> nhList) {
        this.nhList = nhList;
    }

    public ArrayList<AVNeighborhood> getNhList() {
        return nhList;
    }

    public boolean isMainVillage() {
        return isMainVillage;
    }

    public void setIsMainVillage(boolean isMainVillage) {
        this.isMainVillage = isMainVillage;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }

    public int getIsMain() {
        return isMain;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Lets Android rebuild an instance through the protected Parcel constructor, or allocate an
     * array of the given size with every slot null.
     */
    public static final Creator<AVNeighborhood> CREATOR = new Creator<AVNeighborhood>() {
        @Override
        public AVNeighborhood createFromParcel(Parcel in) {
            return new AVNeighborhood(in);
        }

        @Override
        public AVNeighborhood[] newArray(int size) {
            return new AVNeighborhood[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * To add a field, write it here and read it at the same position in the Parcel constructor;
     * appending after propertyStore in both methods leaves the existing fields at their positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        // people, isMain and nhType go out with writeInt, so an unset value travels as 0.
        dest.writeInt(people);
        dest.writeString(avatar);
        dest.writeString(objectId);
        dest.writeString(nhName);
        dest.writeString(senderName);
        dest.writeString(storeId);
        dest.writeString(nhId);
        dest.writeString(gsdNum);
        dest.writeString(propertyId);
        dest.writeString(mainNh);
        dest.writeByte((byte) (isMainVillage ? 1 : 0));
        dest.writeInt(isMain);
        dest.writeInt(nhType);
        // A null roomList is written as a length of -1, and createTypedArrayList reads that back
        // as null, not as an empty list.
        dest.writeTypedList(roomList);
        dest.writeString(contactMobile);
        dest.writeString(cityName);
        dest.writeString(propertyStore);
    }

    public String getPropertyStore() {
        return propertyStore;
    }

    public void setPropertyStore(String propertyStore) {
        this.propertyStore = propertyStore;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
