/*
 * View helpers. findView uses reflection to fill each @BindView field of a target with the view
 * whose id the annotation gives, searching the given root; the Activity overload searches the
 * window's decor view. The remaining methods check and cut text length, place the cursor, read the
 * screen size, and set a listener or selected state on many views at once.
 */
package cn.lanberen.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.lanberen.lib.annotation.BindView;

import java.lang.reflect.Field;

/**
 * View工具类：@BindView注入、文本长度检查等
 */
public class ViewUtils {
    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * 为Activity中带@BindView的字段赋值
     */
    public static void findView(Activity activity) {
        findView(activity, activity.getWindow().getDecorView());
    }

    /**
     * 在root中查找target（及其父类，到android包的类为止）中带@BindView的字段并赋值
     */
    public static void findView(Object target, View root) {
        // Walks up the superclasses and stops at Object or any android.* class, so fields declared
        // in app base classes are filled but framework classes are never scanned.
        for (Class<?> clazz = target.getClass(); clazz != null && !clazz.getName().startsWith("android.") && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                View view = root.findViewById(bindView.id());
                // An id that is not found leaves the field as it was instead of setting it to
                // null.
                if (view == null) {
                    continue;
                }
                try {
                    // setAccessible lets private fields be assigned.
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    LogUtils.w(TAG, field.getName() + " : " + e.toString());
                }
            }
        }
    }

    /**
     * @return 内容长度不超过max时返回true
     */
    public static boolean checkContentLength(String content, int max) {
        // A null content counts as within the limit.
        return content == null || content.length() <= max;
    }

    /**
     * 设置EditText内容并把光标移到末尾
     */
    public static void setEditTextContent(EditText editText, String content) {
        editText.setText(content);
        // The cursor position is read back from the EditText, so it matches the text actually
        // stored.
        editText.setSelection(editText.getText().length());
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public static void setSelected(boolean selected, View... views) {
        for (View view : views) {
            view.setSelected(selected);
        }
    }

    /**
     * 超过max个字符时截断并加上省略号
     */
    public static String substring(String content, int max) {
        if (content == null || content.length() <= max) {
            return content;
        }
        // "abcdef" with max 3 gives "abc...", so a cut result is max + 3 characters long.
        return content.substring(0, max) + "...";
    }
}
