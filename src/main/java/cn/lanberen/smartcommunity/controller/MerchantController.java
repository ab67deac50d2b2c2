/*
 * Gives the app its calls for shops and goods: store lists, map searches, store and goods details,
 * store types and store entry requests. Each method copies its arguments into a key-value map and
 * hands it to LeanCloudUtils.callFunctionInBackground with the name of a cloud function. The
 * result comes back only through the given FunctionCallback. No state is kept between calls. Paged
 * calls turn the zero-based PageEntity page number into the one-based "page" value the server
 * reads.
 */
package cn.lanberen.smartcommunity.controller;

import android.location.Location;
import android.text.TextUtils;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.ListEntity;
import cn.lanberen.smartcommunity.entities.MerchantEntity;
import cn.lanberen.smartcommunity.entities.StoreTypeEntity;

import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantController {

    /**
     * Static map search that sends a single center point. nhId, centerX, centerY, type and
     * storeType all go in as flat keys.
     */
    public static void getMenuStoreListForMap(String nhId, String storeType, double centerX, double centerY, int type, FunctionCallback<BaseInfo<List<MerchantEntity>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nhId", nhId);
        parameters.put("centerX", centerX);
        parameters.put("centerY", centerY);
        parameters.put("type", type);
        parameters.put("storeType", storeType);
        LeanCloudUtils.callFunctionInBackground("getMenuStoreListForMap", parameters, callback);
    }


    /**
     * Map search bounded by the visible area. The northeast and southwest corners go in as nested
     * maps, each with its own centerX and centerY keys, beside the nhId, type and storeType keys.
     */
    public void getMenuStoreListForMap(String nhId, String storeType, Location currentPos, double northCenterX, double northCenterY, double southCenterX, double southCenterY, int type, FunctionCallback<BaseInfo<List<MerchantEntity>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nhId", nhId);


        Map<String, Object> northeast = new HashMap<>();
        northeast.put("centerX", northCenterX);
        northeast.put("centerY", northCenterY);
        parameters.put("northeast", northeast);


        Map<String, Object> southwest = new HashMap<>();
        southwest.put("centerX", southCenterX);
        southwest.put("centerY", southCenterY);
        parameters.put("southwest", southwest);

        // The top-level centerX takes the current latitude and centerY the longitude. currentPos
        // must be non-null or this line throws before any request is sent.
        parameters.put("centerX", currentPos.getLatitude());
        parameters.put("centerY", currentPos.getLongitude());
        parameters.put("type", type);
        parameters.put("storeType", storeType);


        LeanCloudUtils.callFunctionInBackground("getMenuStoreListForMap", parameters, callback);
    }

    public void getMenuStoreList(String nhId, String storeType, FunctionCallback<AVBaseInfo<ListEntity<MerchantEntity>>> callback) {
        // Convenience overload that uses type 3, a new PageEntity and zero coordinates. Because
        // isSubmitCenter is false, the zeros are never sent.
        getMenuStoreList(nhId, storeType, 3, new PageEntity(), 0D, 0D, false, callback);
    }

    public void getMenuStoreList(String nhId, String storeType, int type, PageEntity pageEntity, Double centerX, Double centerY, boolean isSubmitCenter, FunctionCallback<AVBaseInfo<ListEntity<MerchantEntity>>> callback) {

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nhId", nhId);
        parameters.put("storeType", storeType);
        // The center is sent only when isSubmitCenter is true. When it is false, centerX and
        // centerY are ignored, so they may be null.
        if (isSubmitCenter) {
            parameters.put("centerX", centerX);
            parameters.put("centerY", centerY);
        }
        parameters.put("type", type);
        // The page number is one-based on the wire: pageNum 0 is sent as page 1, and pageNum 2 as
        // page 3.
        parameters.put("page", pageEntity.getPageNum() + 1);
        parameters.put("rows", pageEntity.getSize());
        LeanCloudUtils.callFunctionInBackground("getMenuStoreList", parameters, callback);
    }


    /**
     * 获取商家详情
     */
    public void getMenuStoreDetail(String storeId, FunctionCallback<AVBaseInfo<MerchantEntity>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The store is chosen by the "storeId" key. The grouping variant below uses the same key
        // with a different cloud function.
        parameters.put("storeId", storeId);
        LeanCloudUtils.callFunctionInBackground("getMenuStoreDetail", parameters, callback);
    }

    /**
     * 获取商家详情（包含分组信息）
     */
    public void getMenuStoreDetailGrouping(String storeId, FunctionCallback<AVBaseInfo<MerchantEntity>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("storeId", storeId);
        LeanCloudUtils.callFunctionInBackground("getMenuStoreDetailGrouping", parameters, callback);
    }

    /**
     * 获取商品列表
     */
    public void getMenuStoreGoodsList(String storeId, PageEntity pageEntity, FunctionCallback<BaseInfo<AVGoods>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("storeId", storeId);
        // Uses the same page conversion as the store list: pageNum 0 is sent as page 1, with
        // "rows" taken from the page size.
        parameters.put("page", pageEntity.getPageNum() + 1);
        parameters.put("rows", pageEntity.getSize());
        LeanCloudUtils.callFunctionInBackground("getMenuStoreGoodsList", parameters, callback);
    }

    /**
     * 获取商品详情
     */
    public void getMenuStoreGoodsDetail(String objectId, FunctionCallback<AVBaseInfo<AVGoods>> functionCallback) {
        Map<String, String> parameters = new HashMap<>();
        // The goods detail lookup uses the key "id", not "storeId" as the store calls do.
        parameters.put("id", objectId);
        LeanCloudUtils.callFunctionInBackground("getMenuStoreGoodsDetail", parameters, functionCallback);
    }


    /**
     * 获取商户类型列表
     */
    public void getStoreTypeList(FunctionCallback<AVBaseInfo<List<StoreTypeEntity>>> functionCallback) {
        Map<String, String> parameters = new HashMap<>();
        // An empty map is sent because this cloud function takes no inputs.
        LeanCloudUtils.callFunctionInBackground("getStoreTypeList", parameters, functionCallback);
    }


    /**
     * 申请店铺入驻
     */
    public void applyStoreEnter(String name, String mobile, String storeType, String storeName, String storeAddress, String inviteUserMobile,
                                FunctionCallback<AVBaseInfo> functionCallback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("name", name);
        parameters.put("mobile", mobile);
        parameters.put("storeType", storeType);
        parameters.put("storeName", storeName);
        parameters.put("storeAddress", storeAddress);
        // TextUtils.isEmpty is true for both null and "", so the invite mobile is left out in
        // either case. The other fields are put in as given, even when null.
        if (!TextUtils.isEmpty(inviteUserMobile)) {
            parameters.put("inviteUserMobile", inviteUserMobile);
        }
        LeanCloudUtils.callFunctionInBackground("applyStoreEnter", parameters, functionCallback);
    }


}
