/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): a user of the server
 * (_User, REST path users). The current user and its session token are kept on the device in the
 * SharedPreferences "avoscloud" (key currentUser) and sent as X-LC-Session with every call.
 * Sign-up, login by phone and password, SMS codes and password changes go to the server's user
 * endpoints.
 */
package com.avos.avoscloud;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AVUser extends AVObject {
    private static final String CURRENT_USER = "currentUser";
    private static AVUser currentUser;
    private static boolean currentUserLoaded;

    transient String sessionToken;
    transient String password;

    public AVUser() {
        super();
    }

    public static synchronized AVUser getCurrentUser() {
        if (!currentUserLoaded) {
            SharedPreferences preferences = AVOSCloud.preferences();
            if (preferences == null) {
                return currentUser;
            }
            currentUserLoaded = true;
            String cached = preferences.getString(CURRENT_USER, null);
            if (cached != null) {
                try {
                    AVUser user = new AVUser();
                    user.merge(new JSONObject(cached));
                    currentUser = user;
                } catch (JSONException e) {
                    preferences.edit().remove(CURRENT_USER).apply();
                }
            }
        }
        return currentUser;
    }

    public static synchronized void changeCurrentUser(AVUser user, boolean save) {
        currentUser = user;
        currentUserLoaded = true;
        SharedPreferences preferences = AVOSCloud.preferences();
        if (save && preferences != null) {
            if (user == null) {
                preferences.edit().remove(CURRENT_USER).commit();
            } else {
                JSONObject json = user.toJSON();
                if (user.sessionToken != null) {
                    AVUtils.put(json, "sessionToken", user.sessionToken);
                }
                preferences.edit().putString(CURRENT_USER, json.toString()).commit();
            }
        }
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password, final LogInCallback callback) {
        JSONObject body = new JSONObject();
        AVUtils.put(body, "mobilePhoneNumber", phone);
        AVUtils.put(body, "password", password);
        PaasClient.cloudInstance().requestJson("POST", "login", body, null, false, new PaasClient.JsonReply() {
            @Override
            public void done(JSONObject json, AVException e) {
                AVUser user = null;
                if (e == null) {
                    user = new AVUser();
                    user.merge(json);
                    changeCurrentUser(user, true);
                }
                callback.internalDone(user, e);
            }
        });
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        postPhone("requestPasswordResetBySmsCode", phone, callback);
    }

    public static void requestMobilePhoneVerifyInBackground(String phone, RequestMobileCodeCallback callback) {
        postPhone("requestMobilePhoneVerify", phone, callback);
    }

    private static void postPhone(String path, String phone, final AVCallback<Void> callback) {
        JSONObject body = new JSONObject();
        AVUtils.put(body, "mobilePhoneNumber", phone);
        PaasClient.cloudInstance().requestJson("POST", path, body, null, false, new PaasClient.JsonReply() {
            @Override
            public void done(JSONObject json, AVException e) {
                callback.internalDone(e);
            }
        });
    }

    public static void verifyMobilePhoneInBackground(String code, final AVMobilePhoneVerifyCallback callback) {
        PaasClient.cloudInstance().requestJson("POST", "verifyMobilePhone/" + code, new JSONObject(), null, false,
                new PaasClient.JsonReply() {
                    @Override
                    public void done(JSONObject json, AVException e) {
                        callback.internalDone(e);
                    }
                });
    }

    public void setMobilePhoneNumber(String phone) {
        put("mobilePhoneNumber", phone);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /** Creates the user on the server; on success it is the current user. */
    public void signUpInBackground(final SignUpCallback callback) {
        save(false, new PaasClient.JsonReply() {
            @Override
            public void done(JSONObject json, AVException e) {
                if (e == null) {
                    changeCurrentUser(AVUser.this, true);
                }
                callback.internalDone(e);
            }
        });
    }

    public void updatePasswordInBackground(String oldPassword, String newPassword, final UpdatePasswordCallback callback) {
        JSONObject body = new JSONObject();
        AVUtils.put(body, "old_password", oldPassword);
        AVUtils.put(body, "new_password", newPassword);
        PaasClient.cloudInstance().requestJson("PUT", path() + "/" + objectId + "/updatePassword", body,
                requestSessionToken(), false, new PaasClient.JsonReply() {
                    @Override
                    public void done(JSONObject json, AVException e) {
                        if (e == null) {
                            merge(json);
                            onSaved();
                        }
                        callback.internalDone(e);
                    }
                });
    }

    @Override
    String path() {
        return "users";
    }

    @Override
    String requestSessionToken() {
        return sessionToken;
    }

    @Override
    void addSaveFields(JSONObject body) {
        if (password != null) {
            AVUtils.put(body, "password", password);
        }
    }

    /** A saved or fetched current user is cached again with what the server sent. */
    @Override
    void onSaved() {
        password = null;
        AVUser current = getCurrentUser();
        if (current == null || objectId == null || !objectId.equals(current.objectId)) {
            return;
        }
        if (current != this) {
            current.serverData.putAll(serverData);
            if (updatedAt != null) {
                current.updatedAt = updatedAt;
            }
            if (sessionToken != null) {
                current.sessionToken = sessionToken;
            }
        }
        changeCurrentUser(current, true);
    }

    @Override
    boolean mergeSpecial(String key, Object value) {
        if ("sessionToken".equals(key)) {
            sessionToken = (String) value;
            return true;
        }
        return false;
    }
}
