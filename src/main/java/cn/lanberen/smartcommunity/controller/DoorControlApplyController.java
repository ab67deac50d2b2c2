/*
 * Wraps two cloud functions for door access: checking whether a room already has an administrator,
 * and applying for access as administrator or member. Both identify the room by the same pair of
 * neighbourhood id and building-and-room string.
 */
package cn.lanberen.smartcommunity.controller;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.smartcommunity.entities.AVApplyMemberInfo;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.FunctionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Applying for door access to a room.
 */
public class DoorControlApplyController {

    /**
     * 房间是否已有管理员, 结果为空表示没有
     * "fields": {
     * "nhId": 小区id
     * "roomInfo": "楼栋,房间"
     * }
     */
    public void isHasAdmin(String nhId, String roomInfo, FunctionCallback<BaseInfo<Object>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nhId", nhId);
        // roomInfo goes as one string, so the caller must join building and room in the form given
        // above.
        parameters.put("roomInfo", roomInfo);
        LeanCloudUtils.callFunctionInBackground("isHasAdmin", parameters, callback);
    }

    /**
     * 申请门禁
     * "fields": {
     * "nhId": 小区id
     * "roomInfo": "楼栋,房间"
     * "useKind": 1 管理员, 2 成员
     * "mobileIdentification": 手机标识
     * "realName": 真实姓名
     * }
     */
    public void applyDoorControl(String nhId, String roomInfo, int useKind, String mobileIdentification, String name, FunctionCallback<BaseInfo<AVApplyMemberInfo>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("nhId", nhId);
        parameters.put("roomInfo", roomInfo);
        parameters.put("useKind", useKind);
        parameters.put("mobileIdentification", mobileIdentification);
        // The name parameter is sent under the key realName.
        parameters.put("realName", name);
        // Replies use BaseInfo here, not the AVBaseInfo wrapper used by the other controllers.
        LeanCloudUtils.callFunctionInBackground("applyDoorControl", parameters, callback);
    }
}
