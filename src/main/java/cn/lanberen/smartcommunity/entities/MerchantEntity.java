/*
 * Holds a merchant's profile, opening times, map position, carousel images, its goods and its
 * named goods groups, all read-only through getters. Equality and hashing go by id alone, so the
 * same merchant fetched twice compares equal even if other fields differ.
 */
package cn.lanberen.smartcommunity.entities;

import java.util.List;

/**
 * A merchant with its location (centerX latitude, centerY longitude) and goods.
 */
public class MerchantEntity {
    private String id;
    private String name;
    private String intro;
    private String logo;
    private String address;
    private String remark;
    private String origin;
    private String serviceTel;
    private String openTime;
    private String closeTime;
    private String shopHours;
    /**
     * Boxed Doubles, so a missing position stays null; unboxing a null into a double throws
     * NullPointerException.
     */
    private Double centerX;
    private Double centerY;
    private int goodsShowType;
    private List<String> carouselImg;
    private List<AVGoods> goodsList;
    private List<GoodGroupsEntity> groups;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getOrigin() {
        return origin;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getShopHours() {
        return shopHours;
    }

    public Double getCenterX() {
        return centerX;
    }

    public Double getCenterY() {
        return centerY;
    }

    public int getGoodsShowType() {
        return goodsShowType;
    }

    public List<String> getCarouselImg() {
        return carouselImg;
    }

    public List<AVGoods> getGoodsList() {
        return goodsList;
    }

    public List<GoodGroupsEntity> getGroups() {
        return groups;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // An object of another class, or a distinct merchant with a null id, is never equal;
        // merchants with the same non-null id always are.
        return id != null && id.equals(((MerchantEntity) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: same id, same hash; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
