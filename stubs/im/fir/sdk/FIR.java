/*
 * Stand-in for the FIR (fir.im) update SDK, which is not served by any registry. There is no update
 * server here: the check answers with the version of the installed app itself, so the app always
 * finds itself up to date. Only the members the app calls exist.
 */
package im.fir.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class FIR {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Reports, on the main thread, the latest release as JSON with version (code), versionShort
     * (name), changelog and installUrl.
     */
    public static void checkForUpdateInFIR(String apiToken, final VersionCheckCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                try {
                    if (sContext == null) {
                        throw new IllegalStateException("FIR.init was not called");
                    }
                    PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
                    JSONObject json = new JSONObject();
                    json.put("version", String.valueOf(info.versionCode));
                    json.put("versionShort", info.versionName);
                    json.put("changelog", "");
                    json.put("installUrl", "");
                    callback.onSuccess(json.toString());
                } catch (Exception e) {
                    callback.onFail(e);
                }
                callback.onFinish();
            }
        });
    }
}
