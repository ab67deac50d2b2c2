package cn.lanberen.smartcommunity.door;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.usercenter.ServerTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The door tests: the LeanCloud stand-in with seed-door.json, owner 13500000001 of 翠湖雅苑 1幢-101
 * logged in on the phone whose IMEI is bound for her there, Bluetooth on.
 */
public abstract class DoorTestBase extends ServerTestBase {
    protected static final String OWNER = "13500000001";
    protected static final String BOUND_IMEI = "860000000000001";
    protected static final String ROOM_101 = "5b00000000000000000d0301";
    protected BluetoothAdapter adapter;

    @Before
    public void setUpDoor() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setImei(BOUND_IMEI);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        login(OWNER, PASSWORD);
    }

    protected void setImei(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** The app from its main screen, with the user's neighbourhood loaded. */
    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.getNeighborhood() != null);
        return main;
    }

    /** Starts the activity the given one started (with the intent it passed). */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = awaitStarted(from);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent BeaconService was started with since the last call, or null (other services skipped). */
    protected Intent beaconServiceStarted() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals("com.brimelix.service.BeaconService")) {
                return intent;
            }
        }
        return null;
    }

    /** The row at this position of a list, laid out. */
    protected static View row(RecyclerView list, int position) {
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Confirms the platform dialog fragment shown with tag "dialog" (its right button). */
    protected static void confirmDialog(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.dialog_right_btn).performClick();
    }

    /** The text of the platform dialog fragment with this tag, or null when none is shown. */
    protected static String dialogText(Activity activity, String tag, int id) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getView() == null ? null : ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}
