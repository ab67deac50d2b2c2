/*
 * Thin wrappers around Gson and org.json. Each call creates a new Gson with default settings.
 */
package cn.lanberen.lib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 工具类 ,{@link com.google.gson.Gson}
 */
public class JsonUtils {
    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static String toJson(Object obj, Type type) {
        Gson gson = new Gson();
        return gson.toJson(obj, type);
    }

    public static JSONObject toJSONObject(Object obj) {
        JSONObject jsonObject = null;
        try {
            // Converts through a Gson JSON string and returns null if org.json cannot parse that
            // string.
            jsonObject = new JSONObject(toJson(obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * For generic targets such as a List of objects, pass a full Type rather than a raw Class, or
     * the element type is lost.
     */
    public static <T> T fromJson(String json, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
