package cn.lanberen.smartcommunity.entities;

import java.util.List;

/**
 * A named group of a merchant's goods.
 */
public class GoodGroupsEntity {
    private String name;
    private List<AVGoods> goodsList;

    public String getName() {
        return name;
    }

    public List<AVGoods> getGoodsList() {
        return goodsList;
    }
}
