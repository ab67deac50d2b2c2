/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): an object of a
 * server class (named by @AVClassName), its fields kept in a map; saves send the changed fields
 * to classes/<className> on the server, fetches reload them. Pointers to other objects are sent
 * as {"__type":"Pointer"}. Parcelable, equal by class and objectId. The Java fields are transient
 * so that Gson, which parses cloud function replies, leaves them alone.
 */
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AVObject implements Parcelable {
    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new ConcurrentHashMap<>();

    transient String className;
    transient String objectId;
    transient Date createdAt;
    transient Date updatedAt;
    transient Map<String, Object> serverData = Collections.synchronizedMap(new HashMap<String, Object>());
    transient Set<String> dirtyKeys = Collections.synchronizedSet(new HashSet<String>());

    public AVObject() {
        className = classNameOf(getClass());
    }

    protected AVObject(Parcel in) {
        this();
        className = in.readString();
        try {
            merge(new JSONObject(in.readString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
        SUBCLASSES.put(classNameOf(clazz), clazz);
    }

    public static <T extends AVObject> T createWithoutData(Class<T> clazz, String objectId) throws AVException {
        T object = instantiate(clazz);
        object.objectId = objectId;
        return object;
    }

    static String classNameOf(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != AVObject.class; c = c.getSuperclass()) {
            AVClassName name = c.getAnnotation(AVClassName.class);
            if (name != null) {
                return name.value();
            }
            if (c == AVUser.class) {
                return "_User";
            }
        }
        return clazz.getSimpleName();
    }

    static AVObject newInstance(String className) {
        Class<? extends AVObject> clazz = SUBCLASSES.get(className);
        AVObject object;
        if (clazz != null) {
            object = instantiate(clazz);
        } else if ("_User".equals(className)) {
            object = new AVUser();
        } else {
            object = new AVObject();
            object.className = className;
        }
        return object;
    }

    static <T extends AVObject> T instantiate(Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no default constructor in " + clazz, e);
        }
    }

    String getClassName() {
        return className;
    }

    String path() {
        return "classes/" + className;
    }

    /** Session token the requests on this object carry; null means the current user's. */
    String requestSessionToken() {
        return null;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void put(String key, Object value) {
        serverData.put(key, value);
        dirtyKeys.add(key);
    }

    public Object get(String key) {
        return serverData.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public List getList(String key) {
        Object value = get(key);
        return value instanceof List ? (List) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, Class<T> clazz) {
        List<?> list = getList(key);
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (Object item : list) {
            if (item != null && !clazz.isInstance(item) && AVObject.class.isAssignableFrom(clazz)
                    && (item instanceof AVObject || item instanceof Map)) {
                AVObject object = instantiate((Class<? extends AVObject>) clazz);
                JSONObject json = item instanceof AVObject ? ((AVObject) item).toJSON()
                        : (JSONObject) AVUtils.encode(item);
                object.merge(json);
                result.add((T) object);
            } else {
                result.add((T) item);
            }
        }
        return result;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        save(false, callback == null ? null : new PaasClient.JsonReply() {
            @Override
            public void done(JSONObject json, AVException e) {
                callback.internalDone(e);
            }
        });
    }

    public void save() throws AVException {
        final AVException[] error = new AVException[1];
        save(true, new PaasClient.JsonReply() {
            @Override
            public void done(JSONObject json, AVException e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    void save(boolean sync, final PaasClient.JsonReply reply) {
        final Set<String> keys;
        synchronized (serverData) {
            keys = new HashSet<>(objectId == null ? serverData.keySet() : dirtyKeys);
        }
        JSONObject body = new JSONObject();
        for (String key : keys) {
            AVUtils.put(body, key, AVUtils.encode(serverData.get(key)));
        }
        addSaveFields(body);
        String method = objectId == null ? "POST" : "PUT";
        String path = objectId == null ? path() : path() + "/" + objectId;
        PaasClient.cloudInstance().requestJson(method, path, body, requestSessionToken(), sync, new PaasClient.JsonReply() {
            @Override
            public void done(JSONObject json, AVException e) {
                if (e == null) {
                    dirtyKeys.removeAll(keys);
                    merge(json);
                    onSaved();
                }
                if (reply != null) {
                    reply.done(json, e);
                }
            }
        });
    }

    void addSaveFields(JSONObject body) {
    }

    void onSaved() {
    }

    public void fetchInBackground(final GetCallback<AVObject> callback) {
        PaasClient.cloudInstance().requestJson("GET", path() + "/" + objectId, null, requestSessionToken(), false,
                new PaasClient.JsonReply() {
                    @Override
                    public void done(JSONObject json, AVException e) {
                        if (e == null) {
                            serverData.clear();
                            dirtyKeys.clear();
                            merge(json);
                            onSaved();
                        }
                        if (callback != null) {
                            callback.internalDone(e == null ? AVObject.this : null, e);
                        }
                    }
                });
    }

    /** Takes the fields of a server reply into this object. */
    void merge(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if ("objectId".equals(key)) {
                objectId = (String) value;
            } else if ("createdAt".equals(key)) {
                createdAt = AVUtils.parseDate(String.valueOf(value));
            } else if ("updatedAt".equals(key)) {
                updatedAt = AVUtils.parseDate(String.valueOf(value));
            } else if (!"__type".equals(key) && !"className".equals(key) && !mergeSpecial(key, value)) {
                serverData.put(key, AVUtils.decode(value));
            }
        }
    }

    boolean mergeSpecial(String key, Object value) {
        return false;
    }

    /** All fields as JSON, as the server sends a whole object. */
    JSONObject toJSON() {
        JSONObject json;
        synchronized (serverData) {
            json = (JSONObject) AVUtils.encode(serverData);
        }
        AVUtils.put(json, "__type", "Object");
        AVUtils.put(json, "className", className);
        if (objectId != null) {
            AVUtils.put(json, "objectId", objectId);
        }
        if (createdAt != null) {
            AVUtils.put(json, "createdAt", AVUtils.formatDate(createdAt));
        }
        if (updatedAt != null) {
            AVUtils.put(json, "updatedAt", AVUtils.formatDate(updatedAt));
        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AVObject) || objectId == null) {
            return false;
        }
        AVObject other = (AVObject) o;
        return objectId.equals(other.objectId) && String.valueOf(className).equals(other.className);
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : objectId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(toJSON().toString());
    }
}
