/*
 * Wraps visitor, QR code, phone-identification binding and door-unlock-record requests. Each
 * method copies its arguments into a new map under the keys its cloud function expects, then calls
 * LeanCloudUtils.callFunctionInBackground with the caller's callback. No state is kept between
 * calls. Paged methods convert the zero-based PageEntity page number to a one-based page.
 */
package cn.lanberen.smartcommunity.controller;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.smartcommunity.entities.AVDoorControlRecord;
import cn.lanberen.smartcommunity.entities.AVVisitor;
import cn.lanberen.smartcommunity.entities.ListEntity;

import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.Map;

public class GuestController {

    private static final String TAG = GuestController.class.getSimpleName();

    /**
     * 获取访客详情
     * @param objectId
     * @param callback

     */
    public void getHisVisitorDetail(String objectId, FunctionCallback<AVBaseInfo<AVVisitor>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", objectId);
        LeanCloudUtils.callFunctionInBackground("getHisVisitorDetail", parameters, callback);
    }

    /**
     * The visitor map is passed through unchanged as data, and status travels under the key
     * authoStatus.
     */
    public void changeVisitorStatus(int status, Map<String, Object> visitor, String objectId, FunctionCallback<AVBaseInfo<AVVisitor>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", objectId);
        parameters.put("data", visitor);
        parameters.put("authoStatus", status);
        LeanCloudUtils.callFunctionInBackground("changeVisitorStatus", parameters, callback);
    }

    /**
     * page is pageNum + 1, so the first page (pageNum 0) is requested as page 1; type is sent as
     * the authoStatus filter.
     */
    public void getHisVisitorList(PageEntity pageEntity, int type, FunctionCallback<AVBaseInfo<ListEntity<AVVisitor>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("page", pageEntity.getPageNum() + 1);
        parameters.put("rows", pageEntity.getSize());
        parameters.put("authoStatus", type);
        LeanCloudUtils.callFunctionInBackground("getHisVisitorList", parameters, callback);
    }

    /**
     * Flattens the visitor into individual keys instead of sending the object; the QR code string
     * comes from a separate argument.
     */
    public void addVisitor(AVVisitor visitor, String QRCode, FunctionCallback<AVBaseInfo<AVVisitor>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("visitorname", visitor.getVistorname());
        parameters.put("visitortelNo", visitor.getVisitortelNo());
        parameters.put("visitormale", visitor.getVisitortemale());
        parameters.put("visitorCarNo", visitor.getVisitorCarNo());
        parameters.put("time", visitor.getTime());
        parameters.put("byCar", visitor.getByCar());
        parameters.put("expireTime", visitor.getExpireTime());
        parameters.put("QRCode", QRCode);
        LeanCloudUtils.callFunctionInBackground("addVisitor", parameters, callback);
    }

    /**
     * Static, unlike the other methods here, so it needs no GuestController instance; sends the QR
     * code string and the target id.
     */
    public static void saveQRCode(String qrCode, String id, FunctionCallback<AVBaseInfo<String>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("QRCode", qrCode);
        parameters.put("id", id);
        LeanCloudUtils.callFunctionInBackground("saveQRCode", parameters, callback);
    }

    /**
     * 判断用户是否启用指纹
     * @param nhId
     * @param mid
     * @param callback
     */
    public void checkMobileIMEI(String nhId, String mid, FunctionCallback<AVBaseInfo> callback){
        HashMap<String,Object> params = new HashMap<>();

        params.put("nhId",nhId);
        // mid goes under mobileIdentification here and in bindingNewMobileIMEI, but under mid in
        // bindIDorICCard.
        params.put("mobileIdentification",mid);
        LeanCloudUtils.callFunctionInBackground("checkMobileIMEI",params,callback);
    }

    /**
     * 手机指纹绑定身份证或IC卡
     * @param mid
     * @param type
     * @param userKind
     * @param name
     * @param roomId
     * @param cardCallback
     */
    public void bindIDorICCard(String mid, int type, int userKind, String name, String roomId, FunctionCallback<AVBaseInfo> cardCallback) {
        HashMap<String,Object> params = new HashMap<>();
        // Every argument is sent as given under a key of the same name.
        params.put("mid",mid);
        params.put("type",type);
        params.put("userKind",userKind);
        params.put("name",name);
        params.put("roomId",roomId);
        LeanCloudUtils.callFunctionInBackground("bindIDorICCard",params,cardCallback);
    }


    /**
     * 重新绑定手机指纹
     * @param nhId
     * @param mid
     * @param callback
     */
    public void bindingNewMobileIMEI(String nhId, String mid, FunctionCallback<AVBaseInfo> callback){
        HashMap<String,Object> params = new HashMap<>();
        // Same two keys as checkMobileIMEI; only the cloud function name differs.
        params.put("nhId",nhId);
        params.put("mobileIdentification",mid);
        LeanCloudUtils.callFunctionInBackground("bindingNewMobileIMEI",params,callback);
    }

    /**
     * 获取开锁记录
     * @param pageEntity
     * @param callback
     */
    public void getOpenLockList(PageEntity pageEntity,FunctionCallback<AVBaseInfo<ListEntity<AVDoorControlRecord>>> callback){
        HashMap<String,Object> params = new HashMap<>();
        // Same one-based page conversion as getHisVisitorList: pageNum 2 with size 10 requests
        // page 3, rows 10.
        params.put("page",pageEntity.getPageNum()+1);
        params.put("rows",pageEntity.getSize());
        LeanCloudUtils.callFunctionInBackground("getOpenLockList",params,callback);
    }
}
