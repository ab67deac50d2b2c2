/*
 * Declares an AVObject subclass that adds no fields or methods of its own.
 */
package cn.lanberen.leancloud.entities;

import com.avos.avoscloud.AVObject;

public class AVAlertMessage extends AVObject {
}
