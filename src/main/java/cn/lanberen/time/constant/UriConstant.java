/*
 * Content URI strings passed to DataHelper.notifyDataSetChange to signal changes to gateway data.
 */
package cn.lanberen.time.constant;

public interface UriConstant {
    String HOME_FRAGMENT_DEVICE_GATEWAY_CHANGE = "content://cn.lanberen.curtian/lpp/home/fragment/device/gateway/change";
    /**
     * 设备网关(中控)
     */
    String DEVICE_MANAGER_GATEWAY_INFO_CHANGE = "content://cn.lanberen.smartcommunity/lpp/device/disc/info/change";
}
