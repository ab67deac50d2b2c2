/*
 * Part of the LeanCloud backend stand-in written for this project (stubs/standin/leancloud): the
 * cloud functions of the account flow (cn.lanberen.leancloud AVController / LeanCloudUtils):
 * registration by SMS code, password reset by SMS code (pushing the reset to the user's other
 * installations for ResetPasswordReceiver) and binding this device's installation to the user.
 */
package standin.leancloud;

import com.google.gson.JsonObject;

final class AccountFunctions {
    /** The action of the reset push; the app's manifest gives it to ResetPasswordReceiver. */
    static final String RESET_PASSWORD_ACTION = "cn.lanberen.leancloud.action.RESET_PASSWORD";

    private AccountFunctions() {
    }

    static void define() {
        // {mobile} -> SMS code for registration
        CloudFunctions.define("userRegisterSms", request -> {
            String mobile = request.string("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return CloudFunctions.fail(127, "手机号码无效");
            }
            if (request.server.findUserByPhone(mobile) != null) {
                return CloudFunctions.fail(214, "手机号码已被注册");
            }
            try {
                request.server.sendSmsCode(mobile, "register");
            } catch (LeanCloudServer.CloudException e) {
                return CloudFunctions.fail(e.code, e.getMessage());
            }
            return CloudFunctions.ok(null);
        });

        // {mobile, verifycode, pwd} -> the new user, phone verified, username = phone
        CloudFunctions.define("userRegister", request -> {
            String mobile = request.string("mobile");
            String pwd = request.string("pwd");
            if (request.server.findUserByPhone(mobile) != null) {
                return CloudFunctions.fail(214, "手机号码已被注册");
            }
            if (pwd == null || pwd.isEmpty()) {
                return CloudFunctions.fail(201, "密码不能为空");
            }
            if (!request.server.checkSmsCode(mobile, "register", request.string("verifycode"))) {
                return CloudFunctions.fail(603, "无效的短信验证码");
            }
            JsonObject user = new JsonObject();
            user.addProperty("username", mobile);
            user.addProperty("mobilePhoneNumber", mobile);
            user.addProperty("mobilePhoneVerified", true);
            user.addProperty("password", pwd);
            user.addProperty("sessionToken", request.server.token());
            request.server.create(LeanCloudServer.USER, user);
            return CloudFunctions.ok(LeanCloudServer.publicUser(user));
        });

        // {verifycode, pwd, mobilePhoneNumber, installationId, msgId} -> new password; the user's
        // sessions end and the other installations get {toUser, updateTime, msgObjId}
        CloudFunctions.define("userResetPassword", request -> {
            String phone = request.string("mobilePhoneNumber");
            String pwd = request.string("pwd");
            JsonObject user = request.server.findUserByPhone(phone);
            if (user == null) {
                return CloudFunctions.fail(213, "找不到该手机号码的用户");
            }
            if (pwd == null || pwd.isEmpty()) {
                return CloudFunctions.fail(201, "密码不能为空");
            }
            if (!request.server.checkSmsCode(phone, "reset", request.string("verifycode"))) {
                return CloudFunctions.fail(603, "无效的短信验证码");
            }
            user.addProperty("password", pwd);
            user.addProperty("sessionToken", request.server.token());
            request.server.touch(user);
            JsonObject data = new JsonObject();
            data.addProperty("action", RESET_PASSWORD_ACTION);
            data.addProperty("toUser", user.get("objectId").getAsString());
            data.addProperty("updateTime", LeanCloudServer.time(user.get("updatedAt").getAsString()));
            data.addProperty("msgObjId", request.string("msgId"));
            request.server.push(user.get("objectId").getAsString(), data, request.string("installationId"));
            return CloudFunctions.ok(null);
        });

        // {id, userId (pointer)} -> the installation belongs to the user
        CloudFunctions.define("setInstallationAndroid", request -> {
            JsonObject pointer = request.params.getAsJsonObject("userId");
            String userId = pointer == null ? null : pointer.get("objectId").getAsString();
            if (request.server.get(LeanCloudServer.USER, userId) == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonObject installation = request.server.installation(request.string("id"));
            installation.add("user", LeanCloudServer.pointer(LeanCloudServer.USER, userId));
            request.server.touch(installation);
            return CloudFunctions.ok(null);
        });

        // {id} -> the installation belongs to nobody
        CloudFunctions.define("clearInstallationAndroid", request -> {
            JsonObject installation = request.server.installation(request.string("id"));
            installation.remove("user");
            request.server.touch(installation);
            return CloudFunctions.ok(null);
        });
    }
}
