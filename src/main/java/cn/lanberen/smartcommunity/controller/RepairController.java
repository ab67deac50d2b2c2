/*
 * Sends feedback records to the server and reads them back: complaints, praise, advice, repairs
 * and consultations. feedList and feedDetail read records, and addRepairComplaintInfo creates one.
 * Each is a static call that fills a map and runs a LeanCloud cloud function. The TYPE_ constants
 * are the codes for the "type" field.
 */
package cn.lanberen.smartcommunity.controller;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.smartcommunity.entities.AVRepair;
import cn.lanberen.smartcommunity.entities.ListEntity;

import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 报修管理
 */
public class RepairController {
    private static final String TAG = GoodsController.class.getSimpleName();


    /**
     * 投诉记录的类型标识
     */
    public static final int TYPE_PRAISE = 1;
    /**
     * Type codes run from 1 to 6. A code from here is what addRepairComplaintInfo sends, and an
     * array of them is what feedList sends.
     */
    public static final int TYPE_COMPLAINT = 2;
    public static final int TYPE_ADVICE = 3;
    public static final int TYPE_PUBLIC_REPAIR = 4;
    public static final int TYPE_HOME_REPAIR = 5;
    public static final int TYPE_CONSULT = 6;


    /**
     * 投诉建议列表
     * */
    public static void feedList(PageEntity pageEntity, int[] mRecordParams, FunctionCallback<AVBaseInfo<ListEntity<AVRepair>>> callback) {
        Map<String, Object> params = new HashMap<>();
        // Page numbers go out one-based: pageNum 0 is sent as page 1.
        params.put("page", pageEntity.getPageNum() + 1);
        params.put("rows", pageEntity.getSize());
        // The whole int array goes as "type", so one request can ask for several record types, for
        // example {4, 5} for both repair kinds.
        params.put("type", mRecordParams);
        LeanCloudUtils.callFunctionInBackground("feedList", params, callback);
    }

    /**
     * 投诉建议 详情
     *
     * @param id   数据查询条件
     * @param callback 回调
     * */
    public static void feedDetail(String id, FunctionCallback<AVBaseInfo<AVRepair>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The record is chosen by the "id" key alone.
        parameters.put("id", id);
        LeanCloudUtils.callFunctionInBackground("feedDetail", parameters, callback);
    }

    /***
     * 新增报修
     *  "fields": {
     * "content": 执行内容
     * "nhNo": 小区
     * "picture": 截图
     * "propertyId": 楼栋id
     * "type": 类型，见 TYPE_ 常量
     * }
     */
    public static void addRepairComplaintInfo(Object nhNo, String content, String picture, String propertyId, int type, FunctionCallback<AVBaseInfo<AVRepair>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("content", content);
        // nhNo is declared as Object, so it is sent as it is, whatever its type.
        parameters.put("nhNo", nhNo);
        parameters.put("picture", picture);
        parameters.put("propertyId", propertyId);
        parameters.put("type", type);
        // The cloud function called is "addFeedBack", so a new record of any type goes through
        // this one endpoint.
        LeanCloudUtils.callFunctionInBackground("addFeedBack", parameters, callback);
    }

}
