/*
 * Parcelable order holding its totals, store and receiver details, and a list of AVGoods lines.
 * Only status can be changed through a setter. equals and hashCode identify an order by orderId
 * alone, so two instances carrying the same orderId match in lists and sets.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * An order; expireTime and receivingTime are in seconds, createdAt in milliseconds.
 */
public class AVGmOrderItem implements Parcelable {
    private String orderId;
    private String orderNo;
    private int status;
    private long createdAt;
    private long expireTime;
    private long receivingTime;
    private double orderTotal;
    private double goodsPrice;
    private double transportCost;
    private int goodsCount;
    private int payType;
    private ArrayList<AVGoods> items;
    private String storeId;
    private String storeName;
    private String sellerName;
    private String receiveName;
    private String receiveMobile;
    private String receiveAddress;

    public AVGmOrderItem() {
    }

    /**
     * Reads in exactly writeToParcel's order. A new field must go at the same spot in both
     * methods.
     */
    protected AVGmOrderItem(Parcel in) {
        orderId = in.readString();
        orderNo = in.readString();
        status = in.readInt();
        createdAt = in.readLong();
        expireTime = in.readLong();
        receivingTime = in.readLong();
        orderTotal = in.readDouble();
        goodsPrice = in.readDouble();
        transportCost = in.readDouble();
        goodsCount = in.readInt();
        payType = in.readInt();
        // Nested AVGoods are rebuilt with their own CREATOR.
        items = in.createTypedArrayList(AVGoods.CREATOR);
        storeId = in.readString();
        storeName = in.readString();
        sellerName = in.readString();
        receiveName = in.readString();
        receiveMobile = in.readString();
        receiveAddress = in.readString();
    }

    public static final Creator<AVGmOrderItem> CREATOR = new Creator<AVGmOrderItem>() {
        @Override
        public AVGmOrderItem createFromParcel(Parcel in) {
            return new AVGmOrderItem(in);
        }

        @Override
        public AVGmOrderItem[] newArray(int size) {
            return new AVGmOrderItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(orderNo);
        dest.writeInt(status);
        dest.writeLong(createdAt);
        dest.writeLong(expireTime);
        dest.writeLong(receivingTime);
        dest.writeDouble(orderTotal);
        dest.writeDouble(goodsPrice);
        dest.writeDouble(transportCost);
        dest.writeInt(goodsCount);
        dest.writeInt(payType);
        // writeTypedList(null) writes a -1 count, which createTypedArrayList turns back into null.
        dest.writeTypedList(items);
        dest.writeString(storeId);
        dest.writeString(storeName);
        dest.writeString(sellerName);
        dest.writeString(receiveName);
        dest.writeString(receiveMobile);
        dest.writeString(receiveAddress);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    /**
     * This is the only setter, so status can be changed on the local copy; every other field has
     * no setter.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * The value is in seconds, per the class note. To compare it with createdAt, multiply by 1000:
     * for example, 1500000000 s becomes 1500000000000 ms.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public long getReceivingTime() {
        return receivingTime;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public double getTransportCost() {
        return transportCost;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public int getPayType() {
        return payType;
    }

    public ArrayList<AVGoods> getItems() {
        return items;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceiveMobile() {
        return receiveMobile;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two orders with a null orderId are unequal unless they are the same instance. The cast
        // is sound because getClass already matched.
        return orderId != null && orderId.equals(((AVGmOrderItem) o).orderId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal orderIds give equal hashes, and a null orderId hashes to
        // 0.
        return orderId == null ? 0 : orderId.hashCode();
    }
}
