/*
 * Integer codes for adapter row kinds.
 */
package cn.lanberen.smartcommunity.adapter;

public class ItemType {
    public static final int NORMAL = 0;
    public static final int HEADER = 1;
    public static final int FOOTER = 2;
    public static final int FIRSTER = 3;

    /**
     * START, END and ATOM are separate bits, so OR-combining them never overlaps.
     */
    public static final int START = 4;
    public static final int END = 8;
    public static final int ATOM = 16;
}
