/*
 * Stand-in for the FIR update SDK's check callback (see FIR.java). Subclasses override what they
 * need.
 */
package im.fir.sdk;

public abstract class VersionCheckCallback {
    public void onSuccess(String versionJson) {
    }

    public void onFail(Exception exception) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
