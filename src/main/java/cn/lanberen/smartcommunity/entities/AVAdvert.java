/*
 * Maps the HomeAdvert cloud class; getImage returns its image field as a string.
 */
package cn.lanberen.smartcommunity.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("HomeAdvert")
public class AVAdvert extends AVObject {
    public String getImage() {
        return getString("image");
    }
}
