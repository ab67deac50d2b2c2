/*
 * Maps the Goods LeanCloud class and exposes its linked device kind and purchase link as read-only
 * values.
 */
package cn.lanberen.leancloud.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 商品
 */

@AVClassName("Goods")
public class AVGoods extends AVObject {
    public AVDeviceKind getDeviceKind() {
        return (AVDeviceKind) get("deviceKind");
    }

    public String getPurchaseLink() {
        return getString("purchaseLink");
    }
}
