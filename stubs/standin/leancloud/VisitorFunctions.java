/*
 * Part of the LeanCloud backend stand-in written for this project (stubs/standin/leancloud): the
 * cloud functions of the visitor authorisation form (cn.lanberen.smartcommunity GuestController):
 * a visitor the user authorises is kept as a Visitor object of that user, with the visitor QR code.
 */
package standin.leancloud;

import com.google.gson.JsonObject;

final class VisitorFunctions {
    static final String VISITOR = "Visitor";

    private VisitorFunctions() {
    }

    static void define() {
        // {visitorname, visitortelNo, visitormale, visitorCarNo, time, byCar, expireTime, QRCode}
        // -> the stored visitor with its id
        CloudFunctions.define("addVisitor", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            String name = request.string("visitorname");
            String phone = request.string("visitortelNo");
            if (name == null || name.trim().isEmpty()) {
                return CloudFunctions.fail(1, "访客姓名不能为空");
            }
            if (phone == null || !phone.matches("1\\d{10}")) {
                return CloudFunctions.fail(127, "手机号码无效");
            }
            JsonObject visitor = request.params.deepCopy();
            visitor.addProperty("user", request.user.get("objectId").getAsString());
            visitor.addProperty("authoStatus", 1);
            request.server.create(VISITOR, visitor);
            return CloudFunctions.ok(result(visitor));
        });

        // {QRCode, id} -> the user's visitor keeps this code; answers the visitor id
        CloudFunctions.define("saveQRCode", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonObject visitor = request.server.get(VISITOR, request.string("id"));
            if (visitor == null || !visitor.get("user").getAsString().equals(request.user.get("objectId").getAsString())) {
                return CloudFunctions.fail(101, "访客不存在");
            }
            visitor.addProperty("QRCode", request.string("QRCode"));
            request.server.touch(visitor);
            return CloudFunctions.ok(visitor.get("objectId"));
        });
    }

    /** The visitor as the app's AVVisitor reads it. */
    static JsonObject result(JsonObject visitor) {
        JsonObject result = new JsonObject();
        result.addProperty("id", visitor.get("objectId").getAsString());
        for (String key : new String[]{"visitorname", "visitortelNo", "visitormale", "visitorCarNo", "time", "byCar", "expireTime"}) {
            if (visitor.has(key)) {
                result.add(key, visitor.get(key));
            }
        }
        return result;
    }
}
