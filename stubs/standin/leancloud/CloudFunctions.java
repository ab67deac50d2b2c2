/*
 * Part of the LeanCloud backend stand-in written for this project (stubs/standin/leancloud): the
 * registry of cloud functions that POST /1.1/functions/<name> dispatches to. Each area adds its
 * functions in a class of this package with a static define() method and one line in the static
 * block below. A function returns the whole reply body, the envelope {code, error, result} that
 * the app parses into AVBaseInfo: ok(result) or fail(code, error); a failure goes out with HTTP
 * status 400, so the app gets it as an AVException too.
 */
package standin.leancloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudFunctions {

    /** A cloud function: gets the request, answers with the reply envelope. */
    public interface CloudFunction {
        JsonObject call(Request request) throws LeanCloudServer.CloudException;
    }

    /** What a cloud function sees: its params, the user of the session (or null) and the server. */
    public static final class Request {
        public final JsonObject params;
        public final JsonObject user;
        public final LeanCloudServer server;

        Request(JsonObject params, JsonObject user, LeanCloudServer server) {
            this.params = params;
            this.user = user;
            this.server = server;
        }

        public String string(String key) {
            JsonElement value = params.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private static final Map<String, CloudFunction> FUNCTIONS = new ConcurrentHashMap<>();

    static {
        AccountFunctions.define();
        BusinessFunctions.define();
        CommunityFunctions.define();
        DoorFunctions.define();
        ShopFunctions.define();
    }

    private CloudFunctions() {
    }

    public static void define(String name, CloudFunction function) {
        FUNCTIONS.put(name, function);
    }

    static CloudFunction get(String name) {
        return FUNCTIONS.get(name);
    }

    public static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (result != null) {
            reply.add("result", result);
        }
        return reply;
    }

    public static JsonObject fail(int code, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("error", error);
        return reply;
    }
}
