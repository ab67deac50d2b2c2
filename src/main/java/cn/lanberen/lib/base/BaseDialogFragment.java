/*
 * Dialog fragment base that casts its host to BaseActivity on create. On destroy it passes itself
 * to the application's RefWatcher for leak detection, but only when both the application and the
 * watcher exist.
 */
package cn.lanberen.lib.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.squareup.leakcanary.RefWatcher;

/**
 * 所有DialogFragment的基类
 */
public class BaseDialogFragment extends DialogFragment {
    protected BaseActivity mBaseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException when the host activity does not extend BaseActivity.
        mBaseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each null check skips leak watching rather than failing.
        BaseApplication application = BaseApplication.getInstance();
        if (application != null) {
            RefWatcher refWatcher = application.getRefWatcher();
            if (refWatcher != null) {
                refWatcher.watch(this);
            }
        }
    }
}
