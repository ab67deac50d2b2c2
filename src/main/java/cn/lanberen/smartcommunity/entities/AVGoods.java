/*
 * Parcelable goods entity used in several shapes, with separate fields for a store listing, an
 * order line's quantity and a basket line's count. It also carries image lists, price, stock and
 * its size options as GoodsSizes. Only objectId, count and standardObj have setters. equals is not
 * overridden, so equality is by instance.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A goods item of a store, also an order line (quantity) and a basket line (count).
 */
public class AVGoods implements Parcelable {
    private String id;
    private String objectId;
    private String name;
    private String goodsName;
    private String goodsIcon;
    private String imageUrl;
    private ArrayList<String> imageUrls;
    private List<String> carouselImg;
    private String desc;
    private String remark;
    private String quality;
    private String unit;
    private int stockNum;
    private double price;
    private int quantity;
    private int count;
    private List<GoodsSizes> standardObj;
    private String itemId;
    private String goodsId;

    public AVGoods() {
    }

    /**
     * Field order must match writeToParcel one for one, including the two string lists and the
     * GoodsSizes list.
     */
    protected AVGoods(Parcel in) {
        id = in.readString();
        objectId = in.readString();
        name = in.readString();
        goodsName = in.readString();
        goodsIcon = in.readString();
        imageUrl = in.readString();
        // createStringArrayList returns an ArrayList, which fits both imageUrls and the List-typed
        // carouselImg. A null list written with writeStringList comes back as null.
        imageUrls = in.createStringArrayList();
        carouselImg = in.createStringArrayList();
        desc = in.readString();
        remark = in.readString();
        quality = in.readString();
        unit = in.readString();
        stockNum = in.readInt();
        price = in.readDouble();
        quantity = in.readInt();
        count = in.readInt();
        // GoodsSizes supplies its own CREATOR, so each size option is unparcelled as that type.
        standardObj = in.createTypedArrayList(GoodsSizes.CREATOR);
        itemId = in.readString();
        goodsId = in.readString();
    }

    public static final Creator<AVGoods> CREATOR = new Creator<AVGoods>() {
        @Override
        public AVGoods createFromParcel(Parcel in) {
            return new AVGoods(in);
        }

        @Override
        public AVGoods[] newArray(int size) {
            return new AVGoods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(goodsName);
        dest.writeString(goodsIcon);
        dest.writeString(imageUrl);
        dest.writeStringList(imageUrls);
        dest.writeStringList(carouselImg);
        dest.writeString(desc);
        dest.writeString(remark);
        dest.writeString(quality);
        dest.writeString(unit);
        dest.writeInt(stockNum);
        dest.writeDouble(price);
        dest.writeInt(quantity);
        dest.writeInt(count);
        dest.writeTypedList(standardObj);
        dest.writeString(itemId);
        dest.writeString(goodsId);
    }

    public String getId() {
        return id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public List<String> getCarouselImg() {
        return carouselImg;
    }

    public String getDesc() {
        return desc;
    }

    public String getRemark() {
        return remark;
    }

    public String getQuality() {
        return quality;
    }

    public String getUnit() {
        return unit;
    }

    public int getStockNum() {
        return stockNum;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes only this instance's count; quantity is a separate field with no setter.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public List<GoodsSizes> getStandardObj() {
        return standardObj;
    }

    /**
     * Stores the given list reference without copying it, so later changes to that list show
     * through here.
     */
    public void setStandardObj(List<GoodsSizes> standardObj) {
        this.standardObj = standardObj;
    }

    public String getItemId() {
        return itemId;
    }

    public String getGoodsId() {
        return goodsId;
    }
}
