/*
 * Builds parameter maps for shop, shopping-cart (trolley) and order requests, and hands each one
 * to a named cloud function through LeanCloudUtils.callFunctionInBackground. The caller's
 * FunctionCallback receives the result asynchronously. The class keeps no instance state and each
 * call builds a fresh map, so calls are independent and need no particular order. Some cloud
 * functions have more than one entry point: the single-id deleteFromTrolley and payOrder overloads
 * wrap the id in a list so the server always gets an array. buyNow reuses createOrderForTrolley
 * with inline item maps instead of cart ids, and getSecondCategory wraps the callback to add a
 * leading entry before the caller sees the list.
 */
package cn.lanberen.smartcommunity.controller;

import android.util.Log;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.lib.utils.JsonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.smartcommunity.entities.AVCategory;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AVStore;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.BaseInfo;
import cn.lanberen.smartcommunity.entities.GoodsSizes;
import cn.lanberen.smartcommunity.entities.PaySuccessInfo;
import cn.lanberen.smartcommunity.entities.TrolleyGroupsEntity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.google.gson.JsonObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsController {
    private static final String TAG = GoodsController.class.getSimpleName();

    /**
     * 查询商家分类
     * @param storeId
     * @param callback

     */
    public void getStoreGoodsType(String storeId, FunctionCallback<BaseInfo<AVStore>> callback) {
        // The map is created per call, so concurrent requests never share parameters; the store id
        // goes under the key store_id.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("store_id", storeId);
        LogUtils.d(TAG, "parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("getStoreGoodsType", parameters, callback);

    }

    /**
     * Asks getFirstGoodsType for top-level goods categories; the neighborhood id is not a
     * parameter but is read from AVCustomUser at the moment of the call.
     */
    public void getGoodCategory(FunctionCallback<BaseInfo<AVStore>> callback) {
        Map<String, String> parameters = new HashMap<>();
        // Stays null when there is no custom user, and is then put into the map as a null value
        // under property_id.
        String nhId = null;
        AVCustomUser user = AVCustomUser.getCustomUser();
        if (user!=null){
            nhId = user.getNhId();
        }
        LogUtils.d(TAG, "user " + AVUser.getCurrentUser());
        parameters.put("property_id", nhId);
        LogUtils.d(TAG, "parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("getFirstGoodsType", parameters, callback);
    }

    /**
     * 根据一级分类查询二级分类
     * @param objectId
     * @param callback

     */
    public void getSecondCategory(final String objectId, final FunctionCallback<BaseInfo<ArrayList<AVCategory>>> callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("parentCode", objectId);
        LogUtils.d(TAG, "parameters " + parameters);
        // Wraps the caller's callback so the result list can be adjusted before it is delivered.
        LeanCloudUtils.callFunctionInBackground("getSecondCategory", parameters, new FunctionCallback<BaseInfo<ArrayList<AVCategory>>>() {
            @Override
            public void done(BaseInfo<ArrayList<AVCategory>> hashMaps, AVException e) {
                // The extra entry is added only on success; on error the caller gets the server's
                // result and exception unchanged.
                if (e == null) {
                    // The synthetic entry carries the parent category's own id with the label 全部
                    // and goes to index 0, so a server list [A, B] reaches the caller as [全部, A,
                    // B].
                    AVCategory avCategory = new AVCategory();
                    avCategory.setObjectId(objectId);
                    avCategory.setName("全部");
                    hashMaps.getResult().add(0, avCategory);
                }
                // Reached on both outcomes, so the caller's callback is invoked once per request
                // either way.
                callback.done(hashMaps, e);
            }
        });
    }

    /**
     * 根据类别查询商品列表
     * @param categoryId
     * @param callback

     */
    public void getGoodsList(String categoryId, FunctionCallback<BaseInfo<ArrayList<AVGoods>>> callback) {
        Map<String, String> parameters = new HashMap<>();
        // The category id travels under the generic key id.
        parameters.put("id", categoryId);
        LogUtils.d(TAG, "parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("getGoodsList", parameters, callback);
    }

    /**
     * Same single id parameter as getGoodsList; only the cloud function name differs.
     */
    public void getGoodsListByFirstRoot(final String categoryId, FunctionCallback<BaseInfo<ArrayList<AVGoods>>> callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", categoryId);
        LogUtils.d(TAG, "parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("getGoodsListByFirstRoot", parameters, callback);
    }

    /**
     * 获取商品详情
     * @param goodId
     * @param functionCallback

     */
    public void getGoodsDetail(final String goodId, FunctionCallback<BaseInfo<AVGoods>> functionCallback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("goodId", goodId);
        LogUtils.d(TAG, "parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("getGoodsDetail", parameters, functionCallback);
    }

    /**
     * Convenience overload that wraps one trolley id in a one-element list and delegates, so the
     * cloud function always receives ids as an array.
     */
    public void deleteFromTrolley(String trolleyId, FunctionCallback<AVBaseInfo<AVTrolley>> functionCallback) {
        ArrayList<String> trolleys = new ArrayList<>();
        trolleys.add(trolleyId);
        deleteFromTrolley(trolleys, functionCallback);
    }

    public void deleteFromTrolley(List<String> trolleyIds, FunctionCallback<AVBaseInfo<AVTrolley>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        // All ids go out as one ids array in a single request, e.g. [t1, t2] deletes both entries
        // with one call.
        parameters.put("ids", trolleyIds);
        LogUtils.d(TAG, "parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("deleteFromTrolley", parameters, functionCallback);
    }

    /**
     * Targets the cart entry by goods id rather than by trolley id; the result is typed as
     * BaseInfo, unlike updateQuantity's AVBaseInfo.
     */
    public void updateQuantityByGoodId(String goodId, int quantity, FunctionCallback<BaseInfo<AVTrolley>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("goodId", goodId);
        parameters.put("quantity", quantity);
        LogUtils.d(TAG, " parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("updateQuantityByGoodId", parameters, functionCallback);
    }

    /**
     * Sets the quantity of one cart entry identified by its trolley id.
     */
    public void updateQuantity(String trolleyId, int quantity, FunctionCallback<AVBaseInfo<AVTrolley>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", trolleyId);
        parameters.put("quantity", quantity);
        LogUtils.d(TAG, "updateQuantity parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("updateQuantity", parameters, functionCallback);
    }

    /**
     * Adds goods to the cart together with the chosen size entry; standardObj is put into the map
     * as the GoodsSizes object itself.
     */
    public void addToTrolley(String goodId, int quantity, GoodsSizes standardObj, FunctionCallback<AVBaseInfo<AVTrolley>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("goodId", goodId);
        parameters.put("quantity", quantity);
        parameters.put("standardObj", standardObj);
        LogUtils.d(TAG, "addToTrolley parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("addToTrolley", parameters, functionCallback);
    }

    /**
     * Sends only the earlier order's id; no goods or cart data is supplied from the client.
     */
    public void buyItAgain(String orderId, FunctionCallback<AVBaseInfo> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", orderId);
        LogUtils.d(TAG, "buyItAgin parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("buyItAgain", parameters, functionCallback);
    }

    /**
     * No arguments are needed, so null is passed in place of a parameter map.
     */
    public void getMyTrolleyList(FunctionCallback<AVBaseInfo<ArrayList<AVTrolley>>> functionCallback) {
        LeanCloudUtils.callFunctionInBackground("getMyTrolleyList", null, functionCallback);
    }

    /**
     * Same request as getMyTrolleyList but against getMyTrolleyListStore, with the result typed as
     * a list of TrolleyGroupsEntity.
     */
    public void getMyTrolleyListStore(FunctionCallback<AVBaseInfo<ArrayList<TrolleyGroupsEntity>>> functionCallback) {
        LeanCloudUtils.callFunctionInBackground("getMyTrolleyListStore", null, functionCallback);
    }

    public void getMyOrderList(int orderStatus, FunctionCallback<AVBaseInfo<ArrayList<AVGmOrderItem>>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        // -1 表示查询所有
        if (orderStatus != -1) {
            // Any other value, including 0, is sent as a filter: 2 gives {status: 2}, while -1
            // gives an empty map.
            parameters.put("status", orderStatus);
        }
        LogUtils.d(TAG, "getMyOrderList parameters " + JsonUtils.toJson(parameters));
        LeanCloudUtils.callFunctionInBackground("getMyOrderList", parameters, functionCallback);
    }

    /**
     * Paged variant of the same cloud function; it sends no status filter.
     */
    public void getMyOrderList(PageEntity pageEntity, FunctionCallback<AVBaseInfo<ArrayList<AVGmOrderItem>>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        // pageNum is treated as zero-based and sent one-based, so pageNum 0 with size 20 requests
        // page 1 with rows 20.
        parameters.put("page", pageEntity.getPageNum() + 1);
        parameters.put("rows", pageEntity.getSize());
        LogUtils.d(TAG, "getMyOrderList parameters " + JsonUtils.toJson(parameters));
        LeanCloudUtils.callFunctionInBackground("getMyOrderList", parameters, functionCallback);
    }

    public void getNhs(FunctionCallback<BaseInfo<AVNeighborhood>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        // The id is a fixed literal, not taken from the current user or the arguments.
        parameters.put("id", "5742a9da79bc44005cab2841");
        LogUtils.d(TAG, "getNhs parameters " + parameters);
        LeanCloudUtils.callFunctionInBackground("getNhs", parameters, functionCallback);
    }

    /**
     * Creates an order from existing cart entries: only the trolleys' object ids are sent,
     * together with receiver name, mobile, address, the pay type and the fixed seller id literal.
     */
    public void createOrder(String contactName, String mobile, int payType, String address, List<AVTrolley> goodsTrolleys, FunctionCallback<BaseInfo<ArrayList<AVGmOrderItem>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("seller", "5742a9da79bc44005cab2841");
        parameters.put("payType", payType);
        parameters.put("receiveName", contactName);
        parameters.put("receiveMobile", mobile);
        parameters.put("payType", payType);
        parameters.put("receiveAddress", address);
        ArrayList<String> trolleys = new ArrayList<>();
        // An empty goodsTrolleys list sends an empty trolleyIds array; ids keep the list order and
        // duplicates are kept.
        for (AVTrolley avTrolley : goodsTrolleys) {
            trolleys.add(avTrolley.getObjectId());
        }
        parameters.put("trolleyIds", trolleys);
        LogUtils.d(TAG, "createOrderForTrolley parameters " + JsonUtils.toJson(parameters));
        LeanCloudUtils.callFunctionInBackground("createOrderForTrolley", parameters, callback);
    }

    /**
     * Orders goods directly without cart entries: it calls the same createOrderForTrolley function
     * but describes each item inline under goodsId instead of sending trolleyIds, and sends no
     * receiver name or mobile.
     */
    public void buyNow(int payType, String address, ArrayList<AVGoods> goods, int count, FunctionCallback<BaseInfo<ArrayList<AVGmOrderItem>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("seller", "5742a9da79bc44005cab2841");
        parameters.put("payType", payType);
        parameters.put("receiveAddress", address);
        ArrayList<HashMap<String, Object>> trolleys = new ArrayList<>();
        // The list goes into the map before it is filled; the map holds that same list object, so
        // the items added in the loop below are part of the request.
        parameters.put("goodsId", trolleys);
        for (AVGoods avGood : goods) {
            HashMap<String, Object> avTrolley = new HashMap<>();
            avTrolley.put("id", avGood.getId());
            avTrolley.put("price", avGood.getPrice());
            // Only the first size entry is sent; a null or empty standardObj list leaves the key
            // out of that item's map.
            if (avGood.getStandardObj() != null && avGood.getStandardObj().size() > 0) {
                avTrolley.put("standardObj", avGood.getStandardObj().get(0));
            }
            // Each item's quantity comes from that AVGoods object's own count.
            avTrolley.put("quantity", avGood.getCount());
            trolleys.add(avTrolley);
        }
        LogUtils.d(TAG, "buyNow parameters " + JsonUtils.toJson(parameters));
        LeanCloudUtils.callFunctionInBackground("createOrderForTrolley", parameters, callback);
    }

    /**
     * Returns null when no non-loopback, non-link-local IPv4 address is found, or when interface enumeration throws
     * SocketException. In that case the error is only logged.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first address that passes all three checks wins, in the order the
                    // interfaces and their addresses are enumerated; IPv6 addresses are always
                    // skipped.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Sends the goods ids of the given cart entries, not the trolley ids, under goodIds; two
     * entries for the same goods put that id in the list twice.
     */
    public void getOrderTotalByGoods(List<AVTrolley> goodsTrolleys, FunctionCallback<BaseInfo> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        ArrayList<String> goodsId = new ArrayList<>();
        for (AVTrolley goodsTrolley : goodsTrolleys) {
            goodsId.add(goodsTrolley.getGoodId());
        }
        parameters.put("goodIds", goodsId);
        LeanCloudUtils.callFunctionInBackground("getOrderTotalByGoods", parameters, functionCallback);
    }

    /**
     * Single-order overload that wraps the order's getOrderId value in a one-element list, so the
     * server gets the same orderIds array shape as the list overload.
     */
    public void payOrder(int payType, AVGmOrderItem orderId, FunctionCallback<BaseInfo<JsonObject>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        ArrayList<String> mobiles = new ArrayList<>();
        mobiles.add(orderId.getOrderId());
        parameters.put("payType", payType);
        parameters.put("orderIds", mobiles);
        // getLocalIpAddress runs synchronously on the calling thread and may return null, which is
        // then sent as clientIp.
        parameters.put("clientIp", getLocalIpAddress());
        LogUtils.d(TAG, "payOrder parameters " + JsonUtils.toJson(parameters));
        LeanCloudUtils.callFunctionInBackground("payOrder", parameters, callback);
    }

    /**
     * Pays several orders in one request, e.g. orders with ids o1 and o2 are sent as orderIds [o1,
     * o2] with one payType and one clientIp.
     */
    public void payOrder(int payType, ArrayList<AVGmOrderItem> orders, FunctionCallback<BaseInfo<JsonObject>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("payType", payType);
        ArrayList<String> orderIds = new ArrayList<>();
        for (AVGmOrderItem order : orders) {
            orderIds.add(order.getOrderId());
        }
        parameters.put("orderIds", orderIds);
        parameters.put("clientIp", getLocalIpAddress());
        LogUtils.d(TAG, "payOrder parameters " + JsonUtils.toJson(parameters));
        LeanCloudUtils.callFunctionInBackground("payOrder", parameters, callback);
    }

    public void getOrderDetail(String orderNo, FunctionCallback<AVBaseInfo<AVGmOrderItem>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The order number is sent under the generic key id.
        parameters.put("id", orderNo);
        LeanCloudUtils.callFunctionInBackground("getOrderDetail", parameters, callback);
    }

    /**
     * Cancels by sending the single order identifier under id; nothing else is sent.
     */
    public void cancelOrder(String orderNo, FunctionCallback<AVBaseInfo> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", orderNo);
        LeanCloudUtils.callFunctionInBackground("cancelOrder", parameters, callback);
    }

    /**
     * Confirms receipt with the order id as the only parameter.
     */
    public void confirmReceive(String orderId, FunctionCallback<AVBaseInfo> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", orderId);
        LeanCloudUtils.callFunctionInBackground("confirmReceive", parameters, functionCallback);
    }

    /**
     * Deletes the order identified by id; the request shape matches cancelOrder and
     * confirmReceive, and only the function name differs.
     */
    public void deleteOrder(String orderId, FunctionCallback<AVBaseInfo> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", orderId);
        LeanCloudUtils.callFunctionInBackground("deleteOrder", parameters, functionCallback);
    }

    public void paySuccess(String orderNo, FunctionCallback<AVBaseInfo<ArrayList<PaySuccessInfo>>> functionCallback) {
        Map<String, Object> parameters = new HashMap<>();
        // The value passed as orderNo is sent under the key chargeId.
        parameters.put("chargeId", orderNo);
        LogUtils.d(TAG, "paySuccess parameters " + JsonUtils.toJson(parameters));
        LeanCloudUtils.callFunctionInBackground("paySuccess", parameters, functionCallback);
    }

    /**
     * Sends storeId together with the current AVCustomUser's neighborhood id, read at call time,
     * to getNhShopGoodsList.
     */
    public void getGoodsListByStoreId(String storeId, FunctionCallback<AVBaseInfo<ArrayList<AVGoods>>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("id", AVCustomUser.getCustomUser().getNhId());
        LeanCloudUtils.callFunctionInBackground("getNhShopGoodsList", params, callback);
    }
}
