/*
 * Holds a store's name and its goods categories and passes them between screens as a Parcelable;
 * the category list rides inside the same parcel through AVCategory's own CREATOR.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A store with its goods categories.
 */
public class AVStore implements Parcelable {
    private String storeName;
    private ArrayList<AVCategory> goodsTypeList;

    public AVStore() {
    }

    /**
     * Reads in the order writeToParcel writes, name first and then the typed category list;
     * changing the order on one side alone breaks the other.
     */
    protected AVStore(Parcel in) {
        storeName = in.readString();
        goodsTypeList = in.createTypedArrayList(AVCategory.CREATOR);
    }

    public static final Creator<AVStore> CREATOR = new Creator<AVStore>() {
        @Override
        public AVStore createFromParcel(Parcel in) {
            return new AVStore(in);
        }

        @Override
        public AVStore[] newArray(int size) {
            return new AVStore[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeName);
        dest.writeTypedList(goodsTypeList);
    }

    public String getStoreName() {
        return storeName;
    }

    public ArrayList<AVCategory> getGoodsTypeList() {
        return goodsTypeList;
    }
}
