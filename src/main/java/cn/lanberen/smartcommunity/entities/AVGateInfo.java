/*
 * Binds an AVObject subclass to the GateInfo cloud class, adding nothing else.
 */
package cn.lanberen.smartcommunity.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("GateInfo")
public class AVGateInfo extends AVObject {

}
