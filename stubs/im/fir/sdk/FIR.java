/*
 * Stand-in for the FIR (fir.im) update SDK, which is not served by any registry. There is no update
 * server here: the check answers with the release record in the JSON file named by the system
 * property fir.release, by default stubs/im/fir/sdk/release.json (the app's own version). Only the
 * members the app calls exist.
 */
package im.fir.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FIR {
    private static final String DEFAULT_RELEASE = "stubs/im/fir/sdk/release.json";

    public static void init(Context context) {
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
                    byte[] release = Files.readAllBytes(Paths.get(System.getProperty("fir.release", DEFAULT_RELEASE)));
                    callback.onSuccess(new String(release, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    callback.onFail(e);
                }
                callback.onFinish();
            }
        });
    }
}
