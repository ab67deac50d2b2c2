/*
 * Declares an empty type with no fields or methods.
 */
package cn.lanberen.smartcommunity.entities;

public class AVCoupon {
}
