/*
 * Builds a parameter map for each request and passes it, together with the caller's callback, to
 * LeanCloudUtils.callFunctionInBackground under a fixed cloud-function name. The methods hold no
 * state, so any number of calls may run at once.
 */
package cn.lanberen.usercenter.controller;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.entities.PageEntity;
import cn.lanberen.usercenter.entities.BusinessEntity;
import cn.lanberen.usercenter.entities.ClanEntity;

import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cloud-function calls for the entrepreneur centre: own figures, the clan (invited members) and
 * binding the inviter's LPP code. Each call delivers its result asynchronously to the callback.
 */
public class BusinessController {

    private static final String TAG = BusinessController.class.getSimpleName();

    /**
     * 获取创业中心信息（头像、昵称、LPP号、族员数、邀请人LPP号、邀请链接）
     */
    public void getEntrepreneurialCenterMsg(FunctionCallback<AVBaseInfo<BusinessEntity>> callback) {
        // This function is called with an empty parameter map.
        Map<String, Object> parameters = new HashMap<>();
        LeanCloudUtils.callFunctionInBackground("getEntrepreneurialCenterMsg", parameters, callback);
    }

    /**
     * 获取族员列表，pageNum 0 is requested as page 1.
     */
    public void getFamilyMemberList(PageEntity pageEntity, FunctionCallback<AVBaseInfo<ArrayList<ClanEntity>>> callback) {
        Map<String, Object> parameters = new HashMap<>();
        // The server counts pages from 1 and PageEntity counts from 0. Example: pageNum 0 asks for
        // page 1 and pageNum 2 for page 3, each with getSize() rows.
        parameters.put("page", pageEntity.getPageNum() + 1);
        parameters.put("rows", pageEntity.getSize());
        LeanCloudUtils.callFunctionInBackground("getFamilyMemberList", parameters, callback);
    }

    /**
     * 校验并绑定邀请人的LPP号
     */
    public void checkAndBindLppCode(String lppCode, String packageName, FunctionCallback<AVBaseInfo> callback) {
        // The app's package name is sent along with the code to be bound.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("lppCode", lppCode);
        parameters.put("packageName", packageName);
        LeanCloudUtils.callFunctionInBackground("checkAndBindLppCode", parameters, callback);
    }
}
