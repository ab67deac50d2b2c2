/*
 * Base activity that pushes itself onto a shared activity stack in onCreate and pops itself in
 * onDestroy, also closing its loading dialog and handing itself to a leak watcher when the
 * application provides one. Every setContentView overload runs ViewUtils.findView on the activity
 * afterwards. One lazily created progress dialog is reused across showDialog calls. The back key
 * and view clicks go first to the visible, selected BaseFragment, and only then to the activity's
 * own double-press or go-home handling.
 */
package cn.lanberen.lib.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.lanberen.lib.R;
import cn.lanberen.lib.manager.ActivityStackManager;
import cn.lanberen.lib.utils.ToastUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.DefaultProgressDialog;

import com.squareup.leakcanary.RefWatcher;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    private final static String TAG = BaseActivity.class.getSimpleName();
    protected ActivityStackManager mActivityStackManager;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always counts as more than a second ago.
     */
    public long mClickBackMills;
    /**
     * 是否按下后退按钮是否返回桌面
     */
    private boolean clickBackGoHome;
    protected AlertDialog mProgressDialog;
    /**
     * 双击后退按钮
     */
    private boolean mDoubleClickBack;

    public BaseActivity() {
        // Fetched in the constructor so the stack manager is available before onCreate.
        mActivityStackManager = ActivityStackManager.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityStackManager.pushOneActivity(this);
    }


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Binding runs after the layout is set, so the views exist when they are looked up.
        super.setContentView(layoutResID);
        findView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        findView();
    }

    public void onClick(View v) {
    }

    private void findView() {
        ViewUtils.findView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a showing dialog so it is not left attached to a finished activity.
        dismissDialog();
        mActivityStackManager.popOneActivity(this);

        // The application instance or its watcher may be null, in which case watching is skipped.
        BaseApplication application = BaseApplication.getInstance();
        if (application != null) {
            RefWatcher refWatcher = application.getRefWatcher();
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }

    /**
     * 显示Dialog，用于加载等待
     */
    public void showDialog() {
        showDialog(true);
    }

    /**
     * 显示Dialog，用于加载等待
     *
     * @param canCancel 是否可以取消
     */
    public void showDialog(boolean canCancel) {
        showDialog(canCancel, null);
    }


    /**
     * 显示Dialog，用于加载等待
     *
     * @param canBack   是否返回
     * @param onDismiss 消失监听
     */
    public void showDialog(boolean canBack, DialogInterface.OnDismissListener onDismiss) {

        // Created only once, and later calls reconfigure the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (!canBack) mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes BACK on both key down and key up so the dialog cannot be dismissed with
                // it, while other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        else mProgressDialog.setOnKeyListener(null);
        // Each call replaces the previous dismiss listener, and null clears it.
        mProgressDialog.setOnDismissListener(onDismiss);

        // Not shown if it is already up or the fragment manager is destroyed.
        if (!mProgressDialog.isShowing() && !getSupportFragmentManager().isDestroyed()) {
            mProgressDialog.show();
        }
    }

    /**
     * 创建ProgressDialog
     */
    protected AlertDialog createProgressDialog() {

        return new DefaultProgressDialog(this, R.layout.default_progress_dialog);

    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    public void showToast(@StringRes int resId) {
        ToastUtils.show(this, getString(resId));
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        /* step 1 fragment返回键 */
        Fragment visibleFragment = getVisibleFragment();
        boolean backPressedConsume = false;
        if (visibleFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) visibleFragment;
            if (baseFragment.onBackPressed()) backPressedConsume = true;
        }
        // With double-press on, for example, a press at 5000 ms shows the toast and stores 5000. A
        // press at 5600 ms is under 1000 ms later and falls to super.onBackPressed. A press at
        // 7000 ms shows the toast again.
        if (!backPressedConsume) {
            /* step 2 activity返回键 */
            if (mDoubleClickBack && (System.currentTimeMillis() - mClickBackMills >= 1000)) {
                // In go-home mode the stored time is never updated, so each press goes to the home
                // screen and none reaches super.onBackPressed.
                if (clickBackGoHome) {
                    //按下返回按钮后进入后台
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(home);
                } else {
                    showToast(R.string.press_again_to_exit_the_application);
                    mClickBackMills = System.currentTimeMillis();
                }
            } else super.onBackPressed();
        }
    }


    /**
     * 设置点击返回键是否返回桌面
     * @param clickBackGoHome 是否返回键返回桌面
     */

    public void setClickBackGoHome(boolean clickBackGoHome) {
        this.clickBackGoHome = clickBackGoHome;
    }

    /**
     * 获取当前可见的Fragment
     */
    public Fragment getVisibleFragment() {
        // Only fragments held directly by this manager are scanned, and the first one that is
        // visible, a BaseFragment and selected wins; otherwise the result is null.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (baseFragment.isSelected()) return baseFragment;
                }
            }
        }
        return null;
    }

    /**
     * 设置是否需要双击后退按钮才退出
     *
     * @param doubleClickBack 是否双击
     */
    public void setDoubleClickBack(boolean doubleClickBack) {
        mDoubleClickBack = doubleClickBack;
    }

    /**
     * 拦截点击事件,由activity进行分发
     *
     * @param v 点击的View
     */
    public boolean onViewClick(View v) {
        Fragment visibleFragment = getVisibleFragment();
        // Returns false when no selected BaseFragment is visible.
        return visibleFragment instanceof BaseFragment && ((BaseFragment) visibleFragment).onViewClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes after any result for which the isAutoFinish hook returns true.
        if (isAutoFinish(requestCode, resultCode, data)) finish();
    }

    @Override
    public boolean isDestroyed() {
        // Reports the fragment manager's state, which is the same check showDialog makes before
        // showing.
        return getSupportFragmentManager().isDestroyed();
    }

    /**
     * 是否在onActivityResult()回调自动关闭当前页面
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        要传递的数据
     */
    protected boolean isAutoFinish(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
