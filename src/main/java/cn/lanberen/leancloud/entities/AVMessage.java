/*
 * Maps the AlertMessage LeanCloud class: title, content, alert type, recipient, images and the
 * device and camera a message concerns. Marking a message read changes the local copy and also
 * saves only that one field to the server through a new object with the same id. The checked flag
 * is kept only in memory.
 */
package cn.lanberen.leancloud.entities;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.util.List;

/**
 * 消息中心
 */
@AVClassName("AlertMessage")
public class AVMessage extends AVObject {
    private static final String IS_READ = "isRead";
    public static final String ALERT_TYPE = "alertType";
    private static final String CONTENT = "content";
    public static final String TO_USER = "toUser";
    public static final String DEVICE_ID = "deviceId";
    private static final String TITLE = "title";
    private static final String HAS_PUSH = "hasPush";
    private static final String IMAGES = "images";
    public static final String CAMERA_ID = "cameraId";

    private boolean checked;

    public void setContent(String content) {
        put(CONTENT, content);
    }
    public String getContent() {
        return getString(CONTENT);
    }
    public void setToUser(AVUser avUser) {
        put(TO_USER, avUser);
    }

    public AVUser getToUser() {
        return (AVUser) get(TO_USER);
    }

    public void setTitle(String title) {
        put(TITLE, title);
    }

    public String getTitle() {
        return getString(TITLE);
    }

    public void setHasPush(boolean isPush) {
        put(HAS_PUSH, isPush);
    }

    public boolean hasPush() {
        return getBoolean(HAS_PUSH);
    }
    public String getAlertType() {
        return getString(ALERT_TYPE);
    }

    /**
     * The local value is set first, so isRead() reflects the change even if the remote save below
     * cannot start.
     */
    public void setIsRead(boolean isRead) {
        put(IS_READ, isRead);
        try {
            // Builds an empty object with this id so that only isRead is sent, and any other local
            // changes stay unsaved. The message must already have an objectId.
            AVMessage createWithoutData = AVObject.createWithoutData(AVMessage.class, getObjectId());
            createWithoutData.put(IS_READ, isRead);
            // Uses the override below, so the outcome of this save is not reported anywhere.
            createWithoutData.saveInBackground();
        } catch (AVException e) {
            e.printStackTrace();
        }

    }

    public boolean isRead() {
        return getBoolean(IS_READ);
    }

    /**
     * Returns the stored list untyped; callers must know what type the elements are.
     */
    public List getImages() {
        return getList(IMAGES);
    }

    public AVDeviceInfo getDeviceInfo() {
        // Here deviceId holds a DeviceInfo object and is cast to one, unlike the deviceId string
        // fields in the other classes.
        return (AVDeviceInfo) get(DEVICE_ID);
    }

    /**
     * Overridden to pass an empty callback, so callers of the no-argument save get no success or
     * error report.
     */
    @Override
    public void saveInBackground() {
        saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public AVDeviceInfo getCameraInfo() {
        // cameraId likewise holds a DeviceInfo object, separate from the one under deviceId.
        return (AVDeviceInfo) get(CAMERA_ID);
    }
}
