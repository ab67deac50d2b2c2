/*
 * Detects the soft keyboard on each global layout by comparing the visible window frame with the
 * decor view's height. It calls the listener only when the computed keyboard height changes.
 */
package cn.lanberen.lib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起
 */
public class SoftKeyboardUtil {

    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, so the first layout normally reports the starting state.
            private int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                // Counts everything below the visible frame, so it can be nonzero while the
                // keyboard is hidden, for example because of a navigation bar.
                int keyboardHeight = height - rect.bottom;
                if (previousKeyboardHeight != keyboardHeight) {
                    // 可见区域小于根视图的3/4时认为键盘弹出
                    boolean visible = (double) displayHeight / height < 0.75;
                    listener.onSoftKeyBoardChange(keyboardHeight, visible);
                }
                previousKeyboardHeight = keyboardHeight;
            }
        });
    }

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeyboardHeight, boolean visible);
    }
}
