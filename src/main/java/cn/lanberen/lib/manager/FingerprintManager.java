package cn.lanberen.lib.manager;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import cn.lanberen.lib.utils.LogUtils;

/**
 * Every time you want to operate fingerprint, you need to create instance of it first.<br>
 * And then call method {@link FingerprintManager#hasEnrolledFingerprints()} to confirm that
 * device has enrolled fingerprints. If yes, you can invoke {@link FingerprintManager#authenticate(FingerprintManagerCompat.AuthenticationCallback)}.
 */
public class FingerprintManager {
    public static final String TAG = FingerprintManager.class.getSimpleName();

    private Context mContext;
    private FingerprintManagerCompat mManager;
    private CancellationSignal mCancellationSignal;

    /**
     * Please create instance of it before
     * you want to operate it.
     *
     * @param context Context
     */
    public FingerprintManager(Context context) {
        // Only the application context is held, so an instance does not keep an activity alive.
        this.mContext = context.getApplicationContext();
        this.mManager = FingerprintManagerCompat.from(context.getApplicationContext());
        // One signal serves the whole instance. Once cancel() is called it stays cancelled, so
        // authenticating again needs a new instance.
        this.mCancellationSignal = new CancellationSignal();
    }

    /**
     * Confirm that device has enrolled fingerprints.
     */
    public boolean hasEnrolledFingerprints() {
        boolean hasEnrolledFingerprints = false;
        try {
            // Any exception from the platform check is logged and reported as false, meaning no
            // fingerprints.
            hasEnrolledFingerprints = mManager.hasEnrolledFingerprints();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return hasEnrolledFingerprints;
    }

    /**
     * Call this method to authenticate fingerprint.
     *
     * @param callback FingerprintManagerCompat.AuthenticationCallback
     */
    public void authenticate(FingerprintManagerCompat.AuthenticationCallback callback) {
        // Passes no crypto object, flags 0, and no handler.
        mManager.authenticate(null, 0, mCancellationSignal, callback, null);
    }

    /**
     * Call this method to cancel authenticating fingerprint.
     */
    public void cancel() {
        mCancellationSignal.cancel();
    }
}
