/*
 * Gathers helpers for the screens: logout, error toasts, text length, app checks, dialer and
 * gallery intents, a screen wake-up, QR decoding from an image, and lookups that turn message,
 * order and pay codes into text or drawables. Only isFastDoubleClick keeps state, the time of its
 * last call, shared by every caller in the process.
 */
package cn.lanberen.smartcommunity.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;

import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.BaseInfo;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the smart-community screens.
 */
public final class CommonUtils {

    /**
     * Written on every isFastDoubleClick call from any screen, so clicks on different buttons
     * within 500 ms also count as repeats.
     */
    private static long lastClickTime;

    private CommonUtils() {
    }

    /**
     * 退出登录: 解除推送绑定, 清除当前用户
     */
    public static void logout(Context context) {
        // The installation is deleted only while a user is signed in; the current user is cleared
        // either way.
        if (AVUser.getCurrentUser() != null) {
            LeanCloudUtils.deleteInstallation();
        }
        AVUser.changeCurrentUser(null, true);
    }

    /**
     * 显示服务器或网络错误
     */
    public static void showException(Context context, BaseInfo baseInfo, AVException e) {
        // A null baseInfo is passed on as null rather than converted.
        LeanCloudUtils.showToast(context, baseInfo == null ? null : baseInfo.toAVBaseInfo(), e);
    }

    /**
     * 字数, 汉字算两个
     */
    public static int getContentLength(String content) {
        int length = 0;
        // content must not be null; an empty string gives 0. Example: "ab中" counts 1 + 1 + 2 = 4,
        // since any char above 0x7F counts as two.
        for (char c : content.toCharArray()) {
            length += c > 0x7f ? 2 : 1;
        }
        return length;
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startCallActivity(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 从相册选择图片
     */
    public static void startMedia(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 点亮屏幕
     */
    @SuppressWarnings("deprecation")
    public static void wakeUp(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "smartcommunity:alarm");
        // The timeout releases the lock after 5 seconds, so no release call is needed.
        wakeLock.acquire(5000);
    }

    public static String getPackageName(Context context) {
        return LibCommonUtils.getPackageName(context);
    }

    /**
     * 500ms 内的重复操作
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: calls at 1000, 1400 and 1800 ms give false, true, true, because each call moves
        // the mark, fast or not.
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    /**
     * 识别图片中的二维码, 图片按 maxHeight 缩小; 没有二维码时返回 null
     */
    public static Result decodeBitmap(Uri uri, ContentResolver cr, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; no pixels are loaded.
        options.inJustDecodeBounds = true;
        try (InputStream in = cr.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // Example: a 4000-pixel-high image with maxHeight 800 gives 5, which BitmapFactory rounds
        // down to 4; a maxHeight of 0 or less is treated as 1.
        options.inSampleSize = Math.max(1, options.outHeight / Math.max(1, maxHeight));
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        // A fresh stream is opened because the first pass consumed the previous one.
        try (InputStream in = cr.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            // Only a missing code maps to null; an IOException from the streams still reaches the
            // caller.
            return null;
        }
    }

    /**
     * 消息类型: 11 申请, 17 邀请
     */
    public static String getMessageType(Context context, int type) {
        switch (type) {
            case 11:
                return context.getString(R.string.message_type_apply);
            case 17:
                return context.getString(R.string.message_type_invite);
            default:
                return context.getString(R.string.message_type_notice);
        }
    }

    public static int getMessageBackground(int type) {
        // Same split as getMessageType: 11 and 17 get the operation background, all others the
        // notice one.
        return type == 11 || type == 17 ? R.drawable.message_type_operation_bg : R.drawable.message_type_notice_bg;
    }

    /**
     * 订单状态: 1 待付款, 2 待发货, 3 待收货, 4 待评价, 5 已完成, 8 已关闭
     */
    public static String getOrderStatus(Context context, int status) {
        String[] names = context.getResources().getStringArray(R.array.order_status);
        // status indexes the order_status array directly; a negative or too-large status gives an
        // empty string instead of throwing.
        return status >= 0 && status < names.length ? names[status] : "";
    }

    /**
     * 支付方式: 1 支付宝, 2 微信, 3 货到付款
     */
    public static String getPayType(Context context, int payType) {
        String[] names = context.getResources().getStringArray(R.array.pay_type);
        // Same rule as getOrderStatus, indexing the pay_type array by payType.
        return payType >= 0 && payType < names.length ? names[payType] : "";
    }
}
