/*
 * Replacement of the LeanCloud SDK class, written for this project (stubs/): a query of all the
 * objects of a class (GET classes/<className>), results typed as the class queried. The cache
 * policy is recorded; every query goes to the server.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy {
        IGNORE_CACHE, NETWORK_ONLY
    }

    private final Class<T> clazz;
    private CachePolicy cachePolicy = CachePolicy.IGNORE_CACHE;

    private AVQuery(Class<T> clazz) {
        this.clazz = clazz;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        AVObject.registerSubclass(clazz);
        return new AVQuery<>(clazz);
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void findInBackground(final FindCallback<T> callback) {
        PaasClient.cloudInstance().requestJson("GET", "classes/" + AVObject.classNameOf(clazz), null, null, false,
                new PaasClient.JsonReply() {
                    @Override
                    public void done(JSONObject json, AVException e) {
                        List<T> list = null;
                        if (e == null) {
                            list = new ArrayList<>();
                            JSONArray results = json.optJSONArray("results");
                            for (int i = 0; results != null && i < results.length(); i++) {
                                T object = AVObject.instantiate(clazz);
                                object.merge(results.optJSONObject(i));
                                list.add(object);
                            }
                        }
                        callback.internalDone(list, e);
                    }
                });
    }
}
