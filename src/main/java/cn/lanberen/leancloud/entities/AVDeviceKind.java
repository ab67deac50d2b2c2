/*
 * Maps the DeviceKind LeanCloud class and keeps a static cache of all kinds, filled by queryAll.
 * initAVDeviceKind fills icon, type number and description on a kind that has no icon by copying
 * them from the equal cached entry. queryAll must therefore have finished first, or nothing is
 * copied. Also defines the camera type numbers and a check that matches the three DH camera
 * numbers.
 */
package cn.lanberen.leancloud.entities;

import android.text.TextUtils;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

/**
 * Device kind (lock, camera, sensor, alerter ...)
 */
@AVClassName("DeviceKind")
public class AVDeviceKind extends AVObject {
    private static final String TAG = AVDeviceKind.class.getSimpleName();
    private static final String ICON = "icon";
    public static final String NUM = "num";
    private static final String DESC = "desc";
    /**
     * Shared across all callers. It stays null until the first successful query and is replaced as
     * a whole by each later one.
     */
    private static List<AVDeviceKind> mList;
    public static final int NUM_EZ_CAMERA = 4002;
    public static final int NUM_DH_CAMERA_TP1 = 4003;
    public static final int NUM_DH_CAMERA_TC1 = 4004;
    public static final int NUM_DH_CAMERA_TK3 = 4005;

    /**
     * Held only in memory and never written to the stored record.
     */
    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return getString(ICON);
    }

    public void setIcon(String icon) {
        put(ICON, icon);
    }
    public void setType(int type) {
        put(NUM, type);
    }
    public int getType() {
        return getInt(NUM);
    }
    public String getDesc() {
        return getString(DESC);
    }
    public void setDesc(String desc) {
        put(DESC, desc);
    }

    public static void queryAll(AVQuery.CachePolicy cachePolicy) {
        AVQuery<AVDeviceKind> query = AVQuery.getQuery(AVDeviceKind.class);
        query.setCachePolicy(cachePolicy);
        query.findInBackground(new FindCallback<AVDeviceKind>() {
            @Override
            public void done(List<AVDeviceKind> list, AVException e) {
                // A failed query yields a null list, so the earlier cache is kept.
                if (list != null) {
                    mList = list;
                }
            }
        });
    }

    public static void initAVDeviceKind(AVDeviceKind deviceKind) {
        // A kind that already has an icon is treated as filled and returned unchanged.
        if (!TextUtils.isEmpty(deviceKind.getIcon())) {
            return;
        }
        if (mList != null) {
            for (AVDeviceKind kind : mList) {
                // Matching relies on AVObject.equals. Every matching entry is copied in turn, so
                // if there are duplicates the last one's values remain.
                if (kind.equals(deviceKind)) {
                    deviceKind.setIcon(kind.getIcon());
                    deviceKind.setType(kind.getType());
                    deviceKind.setDesc(kind.getDesc());
                }
            }
        }
    }

    /**
     * For example, 4003, 4004 and 4005 return true, while 4002, the EZ camera number, returns
     * false.
     */
    public static boolean isDhCamera(int deviceType) {
        return (deviceType == NUM_DH_CAMERA_TC1 || deviceType == NUM_DH_CAMERA_TP1
                || deviceType == NUM_DH_CAMERA_TK3);
    }
}
