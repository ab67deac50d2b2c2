/*
 * Holds static calls for the user's neighborhoods: joining, quitting, switching, applying for a
 * new one, and listing neighborhoods and addresses. Each method puts its arguments into a map and
 * calls the LeanCloud cloud function of the same name through LeanCloudUtils. Results come back
 * through the callback. Only getNhDetail uses TAG, to log before it sends its request.
 */
package cn.lanberen.smartcommunity.controller;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.entities.AVAddressInfo;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;

import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NeighborhoodController {
    private static final String TAG = NeighborhoodController.class.getSimpleName();


    /**
     * 退出某个邻居
     * "fields": {
     * "id": 需要退出邻居的id
     * }
     */
    public static void quitNhs(String objectId, FunctionCallback<AVBaseInfo<AVNeighborhood>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The neighborhood to quit is chosen by the "id" key.
        parameters.put("id", objectId);
        LeanCloudUtils.callFunctionInBackground("quitNhs", parameters, callback);
    }


    /**
     * 修改当前邻居
     * "fields": {
     * "newNhId": 要绑定新邻居的objectId
     * }
     */
    public static void changeMyNhs(String newNhId, FunctionCallback<AVBaseInfo<AVNeighborhood>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The target uses the key "newNhId", not "id" as the other calls here do.
        parameters.put("newNhId", newNhId);
        LeanCloudUtils.callFunctionInBackground("changeMyNhs", parameters, callback);
    }


    /***
     * 获取邻居详情
     *   "fields": {
     * "id": 当前邻居的id
     * }
     */
    public static void getNhDetail(String objectId, FunctionCallback<AVBaseInfo<AVNeighborhood>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", objectId);
        // A debug log line is written each time a detail request is sent.
        LogUtils.d(TAG, "getNhDetail---------");
        LeanCloudUtils.callFunctionInBackground("getNhDetail", parameters, callback);
    }


    /**
     * 申请新邻居
     * "fields": {
     * "areaCode": 区编码
     * "name": 小区名称
     * "address": 小区地址
     * "description": 申请者描述文字
     * }
     */
    public static void applyNewNeighbor(int areaCode, String name, String address, String description, FunctionCallback<AVBaseInfo<AVNeighborhood>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // areaCode is sent as an int. name, address and description are put in as given, with no
        // check for empty values.
        parameters.put("areaCode", areaCode);
        parameters.put("name", name);
        parameters.put("address", address);
        parameters.put("description", description);
        LeanCloudUtils.callFunctionInBackground("applyNewNeighbor", parameters, callback);
    }


    /**
     * 获取所选城市区域下的所有邻居
     * "fields": {
     * "areaCode": 区的编码
     * }
     */
    public static void getNhList(int areaCode, FunctionCallback<AVBaseInfo<AVNeighborhood>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // Only the district code is sent, so the server chooses which neighborhoods to return from
        // that code alone.
        parameters.put("areaCode", areaCode);
        LeanCloudUtils.callFunctionInBackground("getNhList", parameters, callback);
    }


    /***
     * 激活选中的邻居
     * "fields": {
     * "id": 要激活邻居的id
     * }
     */
    public static void addMyNeighbor(String objectId, FunctionCallback<AVBaseInfo<AVNeighborhood>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The chosen neighborhood is sent under "id", the same key that quitNhs and getNhDetail
        // use.
        parameters.put("id", objectId);
        LeanCloudUtils.callFunctionInBackground("addMyNeighbor", parameters, callback);
    }


    /**
     * 获取我所在邻居列表
     */
    public static void getMyNhList(FunctionCallback<AVBaseInfo<AVNeighborhood>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // An empty map is sent, so the call carries no filter.
        LeanCloudUtils.callFunctionInBackground("getMyNhList", parameters, callback);
    }

    /**
     * 获取我的地址(所在小区的房间及身份)
     */
    public static void getMyAddressList(FunctionCallback<AVBaseInfo<ArrayList<AVAddressInfo>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // An empty map is sent here as well. The callback expects an ArrayList of address entries,
        // not a single neighborhood.
        LeanCloudUtils.callFunctionInBackground("getMyAddressList", parameters, callback);
    }
}
