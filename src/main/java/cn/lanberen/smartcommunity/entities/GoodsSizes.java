/*
 * Describes one size of a goods item: its name, image, price, stock count and a default price kept
 * as text. It is parceled on its own and also nested inside a cart line's parcel, so every parcel
 * that holds it relies on the same read and write order.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A size ("standard") of a goods item, with its own price and stock.
 */
public class GoodsSizes implements Parcelable {
    private String name;
    private String img;
    private double price;
    private int stockNum;
    /**
     * Kept as a String, unlike the double price, and parceled as a string, so no number parsing
     * happens here.
     */
    private String defaultPrice;

    public GoodsSizes() {
    }

    /**
     * Field order is name, img, price, stockNum, defaultPrice; writeToParcel must use the same
     * order.
     */
    protected GoodsSizes(Parcel in) {
        name = in.readString();
        img = in.readString();
        price = in.readDouble();
        stockNum = in.readInt();
        defaultPrice = in.readString();
    }

    public static final Creator<GoodsSizes> CREATOR = new Creator<GoodsSizes>() {
        @Override
        public GoodsSizes createFromParcel(Parcel in) {
            return new GoodsSizes(in);
        }

        @Override
        public GoodsSizes[] newArray(int size) {
            return new GoodsSizes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(img);
        dest.writeDouble(price);
        dest.writeInt(stockNum);
        dest.writeString(defaultPrice);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStockNum() {
        return stockNum;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    public String getDefaultPrice() {
        return defaultPrice;
    }
}
