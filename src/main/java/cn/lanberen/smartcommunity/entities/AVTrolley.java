/*
 * Holds one shopping-cart line: the goods, its price, quantity and sizes, its merchant, a group
 * count and an out-of-stock flag. It is a Parcelable so a line can move between screens, and the
 * parcel constructor mirrors writeToParcel field for field. The two check flags are screen state
 * only: they are transient and left out of the parcel, so a line rebuilt from a parcel has both
 * unchecked.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A line of the shopping cart; the check flags are the cart screen's own state.
 */
public class AVTrolley implements Parcelable {
    private String objectId;
    private String goodId;
    private String name;
    private String icon;
    private double price;
    private int quantity;
    private List<GoodsSizes> standardObj;
    private String merchantId;
    private String merchantName;
    private int groupCount;
    private boolean goodsStatusOutOfStock;
    /**
     * Per-line and per-header ticks; both start false and change only through setIsChecked and
     * setHeadChecked.
     */
    private transient boolean isChecked;
    private transient boolean headChecked;

    public AVTrolley() {
    }

    /**
     * Eleven values are read here and eleven written in writeToParcel, in the same order; a
     * mismatch in type or position shifts every later read.
     */
    protected AVTrolley(Parcel in) {
        objectId = in.readString();
        goodId = in.readString();
        name = in.readString();
        icon = in.readString();
        // Price travels as a double, so the value read back is bit for bit the one written.
        price = in.readDouble();
        quantity = in.readInt();
        // The sizes list is rebuilt with GoodsSizes.CREATOR, so GoodsSizes' own read and write
        // orders must also agree.
        standardObj = in.createTypedArrayList(GoodsSizes.CREATOR);
        merchantId = in.readString();
        merchantName = in.readString();
        groupCount = in.readInt();
        // Stored as a byte: 1 when out of stock, 0 otherwise.
        goodsStatusOutOfStock = in.readByte() != 0;
    }

    public static final Creator<AVTrolley> CREATOR = new Creator<AVTrolley>() {
        @Override
        public AVTrolley createFromParcel(Parcel in) {
            return new AVTrolley(in);
        }

        @Override
        public AVTrolley[] newArray(int size) {
            return new AVTrolley[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(goodId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeDouble(price);
        dest.writeInt(quantity);
        dest.writeTypedList(standardObj);
        dest.writeString(merchantId);
        dest.writeString(merchantName);
        dest.writeInt(groupCount);
        dest.writeByte((byte) (goodsStatusOutOfStock ? 1 : 0));
    }

    public String getObjectId() {
        return objectId;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<GoodsSizes> getStandardObj() {
        return standardObj;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public boolean getGoodsStatusOutOfStock() {
        return goodsStatusOutOfStock;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isHeadChecked() {
        return headChecked;
    }

    public void setHeadChecked(boolean headChecked) {
        this.headChecked = headChecked;
    }
}
