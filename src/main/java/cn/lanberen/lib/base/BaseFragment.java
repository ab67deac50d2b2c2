/*
 * Base fragment that caches its host as a BaseActivity and forwards toasts, window access and the
 * loading dialog to it. It offers back-press and click hooks that BaseActivity calls only while
 * the fragment is visible and marked selected. On destroy it hands itself to the application's
 * leak watcher when one exists.
 */
package cn.lanberen.lib.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.lanberen.lib.utils.ToastUtils;

import com.squareup.leakcanary.RefWatcher;

/**
 * 所有Fragment的基类，继承自Fragment
 */
public class BaseFragment extends Fragment {
    protected BaseActivity mBaseActivity;
    /**
     * Starts true, so a lone fragment receives back and click events without setup.
     */
    private boolean selected = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a BaseActivity. Until onCreate runs,
        // mBaseActivity is null, so the forwarding methods need onCreate to have run first.
        mBaseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BaseApplication application = BaseApplication.getInstance();
        if (application != null) {
            RefWatcher refWatcher = application.getRefWatcher();
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }

    public Window getWindow() {
        return mBaseActivity.getWindow();
    }

    public WindowManager getWindowManager() {
        return mBaseActivity.getWindowManager();
    }

    public final void showToast(String message) {
        ToastUtils.show(mBaseActivity, message);
    }

    public final void showToast(@StringRes int resId) {
        ToastUtils.show(mBaseActivity, mBaseActivity.getString(resId));
    }

    @Override
    public Context getContext() {
        return mBaseActivity;
    }

    public void showDialog() {
        showDialog(true);
    }

    public void showDialog(boolean canBack) {
        mBaseActivity.showDialog(canBack);
    }

    public void dismissDialog() {
        mBaseActivity.dismissDialog();
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onViewClick(View v) {
        return false;
    }

    /**
     * 是否Fragment被选择，并显示给用户
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
