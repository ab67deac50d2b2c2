/*
 * Models one node of an area tree stored in the AreaCode cloud class. NAME, SEQ_ID, SUPER_ID,
 * FIRST_LETTER and NODE_LEVEL live in the AVObject's own key-value data, read through getString or
 * getInt and written through put. The child list, neighborhood, province and district are plain
 * Java fields that a caller fills in locally. None of these four is passed to put, and
 * writeToParcel only delegates to the superclass, so they do not travel with the record or through
 * a Parcel.
 */
package cn.lanberen.smartcommunity.entities;

import android.os.Parcel;
import android.os.Parcelable;

import cn.lanberen.leancloud.entities.AVBaseInfo;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家/城市类
 */
@AVClassName("AreaCode")
public class AVCountry extends AVObject implements Parcelable {


    /**
     * Public key names; the getters below read these same keys from the stored data.
     */
    public static final String FIRST_LETTER = "FIRST_LETTER";
    public static final String SUPER_ID = "SUPER_ID";
    public static final String NODE_LEVEL = "NODE_LEVEL";


    /**
     * 省级
     */
    public static final int NODE_LEVEL_PROVINCE = 2;
    /**
     * 城市
     */
    public static final int NODE_LEVEL_CITY = 3;
    /**
     * 区县
     */
    public static final int NODE_LEVEL_DISTRICT = 4;
    /**
     * 街道
     */
    public static final int NODE_LEVEL_STREET = 5;



    public String getFirstLetter() {
        return this.getString(FIRST_LETTER);
    }

    public int getSuperId() {
        return getInt(SUPER_ID);
    }

    public int getSeqId() {
        return getInt("SEQ_ID");
    }

    public String getName() {
        return this.getString("NAME");
    }

    public List<AVCountry> getCountries() {
        return mCountries;
    }

    public void setCountries(List<AVCountry> countries) {
        mCountries = countries;
    }

    public int getNodeLevel() {
        return this.getInt(NODE_LEVEL);
    }

    @Override
    public String toString() {
        // Includes mCountries, so each child's own toString runs in turn and a deep tree gives a
        // long string.
        return "AVCountry{" +
                "firstLetter='" + getFirstLetter() + '\'' +
                ", seqId='" + getSeqId() + '\'' +
                ", name='" + getName() + '\'' +
                ", supperId= " + getSuperId() +
                ", nodeLevel=" + getNodeLevel() +
                ", mCountries=" + mCountries +
                '}';
    }

    private List<AVCountry> mCountries;

    public AVCountry() {
    }

    /**
     * Leaves all reading to the AVObject superclass, matching writeToParcel, which writes only
     * what the superclass writes.
     */
    protected AVCountry(Parcel in) {
        super(in);
    }


    /**
     * Creates the child list lazily on the first add, so getCountries returns null until
     * addCountry or setCountries is called.
     */
    public void addCountry(AVCountry country) {
        if (mCountries == null) {
            mCountries = new ArrayList<>();
        }
        mCountries.add(country);
    }

    public void setName(String name) {
        put("NAME", name);
    }

    /**
     * Same lazy creation as the single-item overload; cities must not be null, since
     * ArrayList.addAll throws NullPointerException on a null collection.
     */
    public void addCountry(List<AVCountry> cities) {
        if (mCountries == null) {
            mCountries = new ArrayList<>();
        }
        mCountries.addAll(cities);
    }

    public static final Creator<AVCountry> CREATOR = new Creator<AVCountry>() {
        @Override
        public AVCountry createFromParcel(Parcel in) {
            return new AVCountry(in);
        }

        @Override
        public AVCountry[] newArray(int size) {
            return new AVCountry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    private AVBaseInfo<ArrayList<AVNeighborhood>> neighborhood;

    public void setNeighborhood(AVBaseInfo<ArrayList<AVNeighborhood>> neighborhood) {
        this.neighborhood = neighborhood;
    }

    public AVBaseInfo<ArrayList<AVNeighborhood>> getNeighborhood() {
        return this.neighborhood;
    }

    private AVCountry province;

    public void setProvince(AVCountry country) {
        this.province = country;
    }

    private AVCountry district;

    public void setDistrict(AVCountry country) {
        this.district = country;
    }

    public AVCountry getDistrict() {
        return district;
    }

    public AVCountry getProvince() {
        return province;
    }

    public void setSeqId(int seqId) {
        put("SEQ_ID", seqId);
    }
}
