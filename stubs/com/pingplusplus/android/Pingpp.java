/*
 * Stand-in for the Ping++ payment SDK (a billing service, not served), written for this project.
 * It takes no payment: every payment comes back to the calling activity as cancelled
 * ("pay_result" = "cancel"), through PaymentActivity, as the real SDK's result would.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x0B01;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
