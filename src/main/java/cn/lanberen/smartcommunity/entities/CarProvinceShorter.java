/*
 * Holds four plate province abbreviations followed by five empty-string placeholders, nine entries
 * in all.
 */
package cn.lanberen.smartcommunity.entities;

public class CarProvinceShorter {

    /**
     * 车牌省份简称,其余以空串补位
     */
    public static final String[] PROVINCE_SHORTER_STRS = new String[]{"川", "滇", "鄂", "陕",
            "","","", "", ""};
}
