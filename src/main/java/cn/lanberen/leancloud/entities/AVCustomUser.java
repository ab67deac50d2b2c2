/*
 * Wraps an AVUser and sends every custom-field read and write to the wrapped instance rather than
 * to this object's inherited state. Each setter writes its field and then calls
 * AVUser.changeCurrentUser with the wrapped user so the current user reflects the change. None of
 * the setters call a save. fetchInBackground reloads the wrapped user from the server and, on
 * success, replaces it and makes it current again.
 */
package cn.lanberen.leancloud.entities;

import cn.lanberen.lib.utils.LogUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;

/**
 * currentUser Wrapper
 *
 */
public class AVCustomUser extends AVUser {
    public static final String TAG = AVCustomUser.class.getSimpleName();

    public static final String AVATAR = "avatar";
    public static final String NH_ID = "nhId";
    public static final String REAL_NAME = "realName";
    public static final String NICK_NAME = "nickName";

    /**
     * Every getter and setter acts on this user. It is replaced only by a successful fetch made
     * through this wrapper.
     */
    private AVUser mUser;

    /**
     * 获得当前登录用户
     */
    public static AVCustomUser getCustomUser() {
        AVUser user = AVUser.getCurrentUser();
        // Returns null when nobody is logged in. Each call builds a new wrapper around the current
        // user.
        return user != null ? new AVCustomUser(user) : null;
    }

    public AVCustomUser(AVUser user) {
        mUser = user;
    }

    public String getNickName() {
        return mUser.getString(NICK_NAME);
    }

    /**
     * authenticate 获得真名
     */
    public String getRealName() {
        return mUser.getString(REAL_NAME);
    }

    /**
     * authenticate 设置真名
     */
    public void setRealName(String realName) {
        mUser.put(REAL_NAME, realName);
        AVUser.changeCurrentUser(mUser, true);
    }

    /**
     * 获得NH ID
     */
    public String getNhId() {
        return mUser.getString(NH_ID);
    }

    /**
     * 绑定NH ID
     */
    public void setNhId(String nhId) {
        mUser.put(NH_ID, nhId);
        AVUser.changeCurrentUser(mUser, true);
    }

    /**
     * 认证手机号码
     */
    public void setMobilePhoneVerified(boolean verified) {
        // Writes the mobilePhoneVerified key directly, using the plain string rather than a
        // constant.
        mUser.put("mobilePhoneVerified", verified);
        AVUser.changeCurrentUser(mUser, true);
    }

    @Override
    public String getMobilePhoneNumber() {
        // Overridden so the number is read from the wrapped user instead of this object's own
        // state.
        return mUser.getMobilePhoneNumber();
    }

    public void fetchInBackground() {
        fetchInBackground(null);
    }

    @Override
    public void fetchInBackground(final GetCallback<AVObject> callback) {
        mUser.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // The caller's callback runs before mUser is replaced, so during that callback
                // this wrapper still holds the previous user.
                if (callback != null) {
                    callback.done(avObject, e);
                }
                if (e == null) {
                    if (avObject != null) {
                        // Assumes the fetched object is an AVUser, because it is the wrapped user
                        // that was fetched.
                        mUser = (AVUser) avObject;
                        AVUser.changeCurrentUser(mUser, true);
                    }
                } else {
                    // On failure the error is only logged, and the wrapper keeps its previous
                    // user.
                    LogUtils.w(TAG, "e.toString() : " + e.toString(), e);
                }
            }
        });
    }

    /**
     * Stored under the key "gtsno", which has no named constant; getGtsNo reads the same key.
     */
    public void setGtsNo(String gtsNo) {
        mUser.put("gtsno", gtsNo);
        AVUser.changeCurrentUser(mUser, true);
    }

    @Override
    public String getSessionToken() {
        return mUser.getSessionToken();
    }

    public String getGtsNo() {
        return mUser.getString("gtsno");
    }
}
