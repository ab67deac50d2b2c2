/*
 * getInstance returns one shared controller and points it at the caller's context. checkVersion
 * copies that context before the asynchronous FIR request, so a later getInstance call cannot
 * redirect this check's dialog or toasts. The response's version field is compared with the
 * installed version code, and the result is stored for isNewVersion. A newer build opens a dialog
 * whose confirm button opens installUrl. Parse errors go through the same onFail path as request
 * failures, and that path stays silent unless the user asked.
 */
package cn.lanberen.usercenter.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.lanberen.lib.utils.LibCommonUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ToastUtils;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import org.json.JSONObject;

/**
 * Asks the FIR update service for the latest release, remembers whether it is newer than the
 * installed one and offers the download.
 */
public class CheckVersionController {
    private static final String TAG = CheckVersionController.class.getSimpleName();
    private static final String FIR_API_TOKEN = "YOUR_FIR_API_TOKEN";
    private static CheckVersionController sInstance;
    private Context mContext;
    /**
     * Stays false until a check reaches the comparison. A check that fails before that point
     * leaves the earlier value in place.
     */
    private boolean mNewVersion;

    /**
     * The context of the latest caller is kept to show the update dialog.
     */
    public static synchronized CheckVersionController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CheckVersionController();
        }
        // Overwritten on every call, so the singleton keeps a reference to the most recent
        // caller's context.
        sInstance.mContext = context;
        return sInstance;
    }

    public boolean isNewVersion() {
        return mNewVersion;
    }

    /**
     * @param fromUser true when the user asked: then "already latest" and failures are shown too
     */
    public void checkVersion(final boolean fromUser) {
        final Context context = mContext;
        FIR.checkForUpdateInFIR(FIR_API_TOKEN, new VersionCheckCallback() {
            @Override
            public void onSuccess(String versionJson) {
                LogUtils.d(TAG, "checkVersion " + versionJson);
                try {
                    JSONObject json = new JSONObject(versionJson);
                    // The version arrives as a string. A missing field falls back to "0", which
                    // counts as newer only against a negative installed code. For example, "12"
                    // against an installed 11 sets mNewVersion true. A non-numeric value throws
                    // NumberFormatException, which the catch below handles.
                    int versionCode = Integer.parseInt(json.optString("version", "0"));
                    mNewVersion = versionCode > LibCommonUtils.getVersionCode(context);
                    if (mNewVersion) {
                        showUpdateDialog(context, json.optString("versionShort"), json.optString("changelog"),
                                json.optString("installUrl"));
                    } else if (fromUser) {
                        ToastUtils.show(context, "已是最新版本");
                    }
                } catch (Exception e) {
                    // Calling onFail directly gives parse errors the same logging and user-only
                    // toast as request failures.
                    onFail(e);
                }
            }

            @Override
            public void onFail(Exception exception) {
                LogUtils.d(TAG, "checkVersion fail " + exception);
                if (fromUser) {
                    ToastUtils.show(context, "检查更新失败，请稍后再试");
                }
            }
        });
    }

    private void showUpdateDialog(final Context context, String versionName, String changelog, final String installUrl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 V" + versionName)
                .setMessage(changelog)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With an empty URL the confirm button just closes the dialog and opens
                        // nothing.
                        if (!TextUtils.isEmpty(installUrl)) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl)));
                        }
                    }
                })
                .show();
    }
}
