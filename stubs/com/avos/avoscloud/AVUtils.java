/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): JSON encoding of
 * request data (AVObjects as pointers, dates as {"__type":"Date"}, other objects by their fields) and decoding of replies, and the
 * phone number / SMS code checks.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AVUtils {

    public static String restfulServerData(Map<String, ?> data) {
        return data == null ? "{}" : encode(data).toString();
    }

    public static boolean checkMobilePhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("1\\d{10}");
    }

    public static boolean checkMobileVerifyCode(String verifyCode) {
        return verifyCode != null && verifyCode.matches("\\d{6}");
    }

    static Object encode(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            JSONObject pointer = new JSONObject();
            put(pointer, "__type", "Pointer");
            put(pointer, "className", object.getClassName());
            put(pointer, "objectId", object.getObjectId());
            return pointer;
        }
        if (value instanceof Date) {
            JSONObject date = new JSONObject();
            put(date, "__type", "Date");
            put(date, "iso", formatDate((Date) value));
            return date;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(json, String.valueOf(entry.getKey()), encode(entry.getValue()));
            }
            return json;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            Iterable<?> items = value instanceof Collection ? (Collection<?>) value : arrayItems(value);
            for (Object item : items) {
                array.put(encode(item));
            }
            return array;
        }
        if (!(value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character
                || value instanceof JSONObject || value instanceof JSONArray)) {
            // any other object (an app entity) goes out by its fields, as the SDK's JSON encoder sends it
            try {
                return new org.json.JSONTokener(new com.google.gson.Gson().toJson(value)).nextValue();
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return value;
    }

    /** The items of an array, of objects or of a primitive type (int[] params). */
    private static java.util.List<Object> arrayItems(Object array) {
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < java.lang.reflect.Array.getLength(array); i++) {
            items.add(java.lang.reflect.Array.get(array, i));
        }
        return items;
    }

    /** JSON of a reply to plain Java values: maps, lists, dates and AVObjects. */
    static Object decode(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            String type = json.optString("__type");
            if ("Date".equals(type)) {
                return parseDate(json.optString("iso"));
            }
            if ("Pointer".equals(type) || "Object".equals(type)) {
                AVObject object = AVObject.newInstance(json.optString("className"));
                object.merge(json);
                return object;
            }
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, decode(json.opt(key)));
            }
            return map;
        }
        return value;
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String formatDate(Date date) {
        return isoFormat().format(date);
    }

    static Date parseDate(String iso) {
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        try {
            return isoFormat().parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }
}
