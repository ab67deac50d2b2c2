/*
 * Saves a delivery address by sending its id, type, receiver name, mobile and address to the
 * saveMyReceiverAddress cloud function. The reply is handed to the callback.
 */
package cn.lanberen.smartcommunity.controller;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;

import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's delivery address.
 */
public class DeliveryController {

    /**
     * 保存收货地址
     * "fields": {
     * "id": 地址id, 新地址为空
     * "type": 2 默认地址
     * "name": 收货人
     * "mobile": 手机号
     * "address": 地址
     * }
     */
    public void saveMyReceiverAddress(String id, int type, String name, String mobile, String address, FunctionCallback<AVBaseInfo> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // HashMap accepts a null value, so a null id for a new address is passed on as is.
        parameters.put("id", id);
        parameters.put("type", type);
        parameters.put("name", name);
        parameters.put("mobile", mobile);
        parameters.put("address", address);
        // The callback receives a raw AVBaseInfo with no result type.
        LeanCloudUtils.callFunctionInBackground("saveMyReceiverAddress", parameters, callback);
    }
}
