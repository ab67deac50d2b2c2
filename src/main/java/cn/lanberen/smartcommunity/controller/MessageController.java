/*
 * Covers the message (information) calls: a paged list, a detail lookup, an unread count and
 * handling a message with agree or refuse. Each call builds its parameters and sends them to a
 * named LeanCloud cloud function through LeanCloudUtils. The reply comes only through the
 * callback.
 */
package cn.lanberen.smartcommunity.controller;

import android.text.TextUtils;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.smartcommunity.entities.ListEntity;
import cn.lanberen.smartcommunity.entities.MessageEntity;

import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;

public class MessageController {
    public void getMessageList(PageEntity pageEntity, FunctionCallback<AVBaseInfo<ListEntity<MessageEntity>>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // The PageEntity page number is sent one-based: pageNum 0 goes out as page 1.
        params.put("page", pageEntity.getPageNum() + 1);
        params.put("rows", pageEntity.getSize());
        LeanCloudUtils.callFunctionInBackground("getInformationList", params, callback);
    }

    public void getInformationDetail(String id, FunctionCallback<AVBaseInfo<MessageEntity>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        LeanCloudUtils.callFunctionInBackground("getInformationDetail", params, callback);
    }


    public static void getUnreadMessageCount(FunctionCallback<AVBaseInfo<Integer>> callback) {

        // Unlike the other calls, this one passes null instead of a map, since the unread count
        // takes no inputs.
        LeanCloudUtils.callFunctionInBackground("getInformationUnread", null, callback);
    }


    /***
     * 消息处理
     *
     * @param id                 消息唯一标识
     * @param realName           为空时不提交
     * @param btn                true 同意 其他拒绝
     */
    public void handleInformation(String id, String mobileIdentification, String realName, boolean btn, FunctionCallback<AVBaseInfo<MessageEntity>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("mobileIdentification", mobileIdentification);
        // realName is left out when it is null or empty. id and mobileIdentification are always
        // put in, even when null.
        if (!TextUtils.isEmpty(realName)) {
            params.put("realName", realName);
        }
        // btn goes as a boolean: true means agree, and false means refuse.
        params.put("btn", btn);
        LeanCloudUtils.callFunctionInBackground("handleInformation", params, callback);
    }


}
