/*
 * Application base that saves itself in a static field when it is constructed, so library code can
 * reach it through getInstance. It also exposes an optional RefWatcher and an empty reLogin hook.
 */
package cn.lanberen.lib.base;

import android.app.Application;

import com.squareup.leakcanary.RefWatcher;

/**
 * 应用基类：保存当前实例，供库中的类调用重新登录
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * 内存泄漏监听，未安装LeakCanary时为null
     */
    protected RefWatcher mRefWatcher;

    public BaseApplication() {
        // Set in the constructor, so getInstance returns null only before the application object
        // exists.
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public RefWatcher getRefWatcher() {
        return mRefWatcher;
    }

    /**
     * 登录失效时调用，由应用重写以返回登录页
     */
    public void reLogin() {
    }
}
