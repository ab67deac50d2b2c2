/*
 * Fetches home-screen data: adverts, the default delivery address, service menus and the tenant's
 * door-card expiry. One advert overload queries the AVAdvert class directly with an AVQuery and
 * returns objects through a FindCallback. Every other method builds a parameter map and calls a
 * named cloud function through LeanCloudUtils.callFunctionInBackground. No instance state is held,
 * so the static methods behave the same as the instance ones.
 */
package cn.lanberen.smartcommunity.controller;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.smartcommunity.entities.AVAdvert;
import cn.lanberen.smartcommunity.entities.AVMember;
import cn.lanberen.smartcommunity.entities.AVMenu;
import cn.lanberen.smartcommunity.entities.AdvertEntity;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.DeliveryEntity;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeController {


    /**
     * 获取广告
     * @param findCallback
     */
    public void getAdvert(FindCallback<AVAdvert> findCallback){
        // Unfiltered query on the AVAdvert class, delivered through FindCallback; the
        // type-filtered overload below goes through a cloud function instead.
        AVQuery<AVAdvert> query = AVQuery.getQuery(AVAdvert.class);
        query.findInBackground(findCallback);
    }

    /**
     * 按类型获取广告
     * @param type
     * @param functionCallback

     */
    public void getAdvert(int type,FunctionCallback<AVBaseInfo<List<AdvertEntity>>> functionCallback){
        Map<String,Object> data = new HashMap<>();
        // The type integer is the only filter sent.
        data.put("type",type);
        LeanCloudUtils.callFunctionInBackground("getAdvert",data,functionCallback);
    }

    /**
     * 获取默认收货地址
     */
    public  static void getDefaultAddress(FunctionCallback<AVBaseInfo<String>> callback) {
        // An empty map is sent, so the cloud function receives no arguments.
        Map<String,Object> data = new HashMap<>();
        LeanCloudUtils.callFunctionInBackground("getDefaultAddress",data,callback);
    }

    /**
     * Also sends an empty map, but the result is typed as a DeliveryEntity rather than a String.
     */
    public void getMyReceiverAddressDefault(FunctionCallback<AVBaseInfo<DeliveryEntity>> callback) {
        Map<String,Object> data = new HashMap<>();
        LeanCloudUtils.callFunctionInBackground(
                "getMyReceiverAddressDefault",data,callback);

    }

    /**
     * Sends nhId, type and level to getMenuList without code or hasAllBtn.
     */
    public void getMenuList(int level, String type, String nhId, FunctionCallback<AVBaseInfo<ArrayList<LppStoreEntity>>> callback) {
        Map<String,Object> data = new HashMap<>();
        data.put("nhId", nhId);
        data.put("type", type);
        data.put("level", level);
        LeanCloudUtils.callFunctionInBackground("getMenuList", data, callback);
    }

    /**
     * Extends the three-value overload with code and hasAllBtn; both overloads call the same
     * getMenuList function.
     */
    public void getMenuList(int level, String type, int code, boolean hasAllBtn, String nhId, FunctionCallback<AVBaseInfo<ArrayList<LppStoreEntity>>> callback) {
        Map<String,Object> data = new HashMap<>();
        data.put("nhId", nhId);
        data.put("type", type);
        data.put("level", level);
        data.put("code", code);
        data.put("hasAllBtn", hasAllBtn);
        LeanCloudUtils.callFunctionInBackground("getMenuList", data, callback);
    }

    /**
     * 查询用户设置菜单
     * @param callback
     */
    public void getMyMenuList(FunctionCallback<AVBaseInfo<AVMenu>> callback) {
        Map<String, Object> data = new HashMap<>();
        // type is always 1 for this query.
        data.put("type", 1);
        LeanCloudUtils.callFunctionInBackground("getMyMenuList", data, callback);
    }

    /**
     * Static; the menu string goes under type and the list of ids under services.
     */
    public static void setMyMenu(String menu, ArrayList<String> id, FunctionCallback<AVBaseInfo<List<LppStoreEntity>>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", menu);
        data.put("services", id);
        LeanCloudUtils.callFunctionInBackground("setMyMenu", data, callback);
    }

    /**
     * 查询租户门禁卡到期时间
     * @param nid
     * @param functionCallback
     */
    public void getMyLockEndTime(String nid, FunctionCallback<BaseInfo<AVMember>> functionCallback){
        // The map is String-valued because nhId is its only entry.
        Map<String,String> para = new HashMap<>();
        para.put("nhId",nid);
        LeanCloudUtils.callFunctionInBackground("getMyLockEndTime",para,functionCallback);
    }
}
