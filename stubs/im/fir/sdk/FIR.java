/*
 * Plain stand-in for the FIR crash-report SDK (not served), written for this project: reports
 * nothing.
 */
package im.fir.sdk;

import android.content.Context;

public class FIR {
    public static void init(Context context) {
    }
}
