/*
 * Maps the GoodsType cloud class; getName returns its name field as a string.
 */
package cn.lanberen.smartcommunity.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("GoodsType")
public class AVGoodsType extends AVObject {

    public String getName() {
        return this.getString("name");
    }

}
