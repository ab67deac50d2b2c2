/*
 * Keeps one process-wide list of Activities in push order and treats the last element as the
 * visible one. pushOneActivity adds entries, and popOneActivity removes an entry and finishes that
 * Activity. popAllActivityExceptCurrent and exitApplication build on popOneActivity to finish many
 * Activities at once. The list is created lazily on the first push, so every reader checks it for
 * null.
 */
package cn.lanberen.lib.manager;

import android.app.Activity;

import java.util.ArrayList;

/**
 * APP中activity 的进出栈的管理类
 * 包括activity入栈、出栈、终结栈的促使等的操作
 */
public class ActivityStackManager {

    /**
     * ActivityStackManager 的 实例使用单例模式
     */
    private static ActivityStackManager instance = new ActivityStackManager();
    /**
     * activity 栈
     */
    private ArrayList<Activity> activityStack;

    /**
     * the construct method of ActivityStackManager
     * used private cos we want implement single Instance design mode for this class
     */
    private ActivityStackManager() {

    }

    /**
     * 得到ActivityStackManager实例的方法  单例
     *
     * @return ActivityStackManager的实例
     */
    public static ActivityStackManager getInstance() {
        return instance;
    }

    /*
     * 添加一个activity 到栈中
     */
    public void pushOneActivity(Activity activity) {
        if (activity != null) {
            if (activityStack == null) {
                activityStack = new ArrayList<Activity>();
            }
            // Duplicates are not checked, so pushing the same Activity twice stores two entries.
            activityStack.add(activity);
        }
    }

    // 得到当前可见的activity
    public Activity currentActivity() {
        Activity activity = null;
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        // The last pushed element is taken as the top of the stack.
        activity = activityStack.get(activityStack.size() - 1);
        return activity;
    }

    // 得到栈中除退出的第一个activty，有可能不存在
    public Activity firstActivity() {
        Activity activity = null;
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        activity = activityStack.get(0);
        return activity;
    }

    /**
     * 在栈中移除一个activity
     *
     * @param activity
     * @return true 移除成功；false 移除失败
     */
    public boolean popOneActivity(Activity activity) {
        boolean flag = false;
        if (activity != null && activityStack != null && !activityStack.isEmpty()) {
            // finish is called before removal, whether or not the Activity is in the list. The
            // return value only reports whether an entry was removed, and remove drops just the
            // first matching entry.
            activity.finish();
            flag = activityStack.remove(activity);
        }
        return flag;
    }

    /*
     * 结束除了指定个数的activity之外所有的activity activtys 不结束的activity的数组
     */
    public void popAllActivityExceptCurrent(Class<?>... activtys) {
        if (activityStack != null) {
            for (int i = 0; i < activityStack.size(); i++) {
                Activity activity = activityStack.get(i);
                if (activity != null) {
                    boolean isCurrent = false;
                    // Classes are matched exactly, so subclasses of a kept class are still
                    // finished. With no arguments, every Activity is finished.
                    for (Class<?> c : activtys) {
                        if (activity.getClass().equals(c)) {
                            isCurrent = true;
                            break;
                        }
                    }
                    if (isCurrent) {
                        continue;
                    }
                    if (this.popOneActivity(activity)) {
                        // Removal shifts later entries left, so the index steps back to revisit
                        // the same slot. For example, with [A, B, C] keeping B: A is removed at 0,
                        // i returns to 0 and finds B, which is kept, then C is removed at 1.
                        i--;
                    }
                }
            }
        }
    }


    // destroy  除去所有的activity 一般用于程序的退出操作
    public void exitApplication() {
        Activity activity = null;
        // Pops from the top down until the list is empty.
        while ((activity = currentActivity()) != null) {
            this.popOneActivity(activity);
        }
    }

    /**
     * 得到堆栈的总大小
     *
     * @return 堆栈的大小
     */
    public int getStackSize() {
        return activityStack != null ? activityStack.size() : 0;
    }

    /**
     * 获得所有activity
     *
     * @return 所有activity的类名
     */
    public String getAllActivity() {
        String msg = "";
        if (activityStack == null) {
            return msg;
        }
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            // Each class name is followed by a newline, including the last one.
            msg += activity.getClass().getName() + "\n";
        }

        return msg;
    }
}
