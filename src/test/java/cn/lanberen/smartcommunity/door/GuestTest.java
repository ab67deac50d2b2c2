/*
 * Drives the visitor flow under Robolectric against the test server from DoorTestBase: openGuest
 * taps the home tab's visitor entry and takes the GuestMainActivity that tap starts, and each test
 * goes on from there. The first test fills the form, checks the phone-length toast, picks a plate
 * province and a date, then reads the pass text, the QR payload, the stored Visitor record and the
 * share intent. The other three reach VisitorRecordActivity, find its valid and expired lists
 * through tab, and count rows after a visitor is abandoned, after the screen is recreated, or
 * after the server records change under a pull-down refresh.
 */
package cn.lanberen.smartcommunity.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.GuestDetailActivity;
import cn.lanberen.smartcommunity.activities.GuestMainActivity;
import cn.lanberen.smartcommunity.activities.GuestQRCodeActivity;
import cn.lanberen.smartcommunity.activities.VisitorRecordActivity;
import cn.lanberen.smartcommunity.fragment.VisitorRecordFragment;

import com.brimelix.ndk.Configuration;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Visitors, from the home tab's 访客授权: the authorisation form making a visitor pass with its QR
 * code and share; the records (valid / expired tabs), a visitor's detail and abandoning it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestTest extends DoorTestBase {

    /**
     * Shared entry for all four tests: it starts MainActivity through the base class and clicks
     * lly_visitor_author, so a change to that view id breaks every test here.
     */
    private GuestMainActivity openGuest() {
        cn.lanberen.smartcommunity.MainActivity main = startMain();
        main.findViewById(R.id.lly_visitor_author).performClick();
        return next(main, GuestMainActivity.class);
    }

    @Test
    public void authorisingAVisitorMakesAPassToShare() throws Exception {
        GuestMainActivity guest = openGuest();
        ((EditText) guest.findViewById(R.id.et_name)).setText("陈晨");
        ((EditText) guest.findViewById(R.id.et_phone)).setText("1370000");
        guest.findViewById(R.id.btn_submit).performClick();
        // The seven-digit number is rejected at submit with the guest_input_phone toast; the
        // eleven-digit number set next passes the check.
        assertEquals(app.getString(R.string.guest_input_phone), ShadowToast.getTextOfLatestToast());

        ((EditText) guest.findViewById(R.id.et_phone)).setText("13700000009");
        // Ticking cb_by_car comes before the province and plate fields are used; row 2 of the
        // province list must read 鄂, so the stored plate becomes 鄂 plus the typed plate number.
        guest.findViewById(R.id.cb_by_car).performClick();
        guest.findViewById(R.id.tv_province).performClick();
        row(guest.findViewById(R.id.rv_province), 2).performClick();
        assertEquals("鄂", ((TextView) guest.findViewById(R.id.tv_province)).getText().toString());
        ((EditText) guest.findViewById(R.id.et_car_no)).setText("A66666");
        guest.findViewById(R.id.tv_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 shows as 01 in tv_time; the main looper is
        // idled after the positive button so the posted date callback reaches the field before it
        // is read.
        picker.updateDate(2030, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2030-01-05", ((TextView) guest.findViewById(R.id.tv_time)).getText().toString());
        guest.findViewById(R.id.btn_submit).performClick();

        GuestQRCodeActivity pass = next(guest, GuestQRCodeActivity.class);
        // The greeting appends 先生 to the typed name, and the pass text must contain the chosen
        // date in 年月日 form together with the community name.
        assertEquals("您好，陈晨先生", ((TextView) pass.findViewById(R.id.tv_name)).getText().toString());
        String content = ((TextView) pass.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(content, content.contains("2030年01月05日") && content.contains("翠湖雅苑"));
        // The QR bitmap is decoded back to text with DoorQrRecordsSettingsTest.decode; characters
        // 0 to 22 and 66 to 88 are each decrypted separately with Configuration.aesDecString,
        // giving P@AG and the visitor's name.
        String payload = DoorQrRecordsSettingsTest.decode(((BitmapDrawable) ((ImageView) pass.findViewById(R.id.img_qrCode)).getDrawable()).getBitmap());
        assertEquals("P@AG", new Configuration(app).aesDecString(payload.substring(0, 22)));
        assertEquals("陈晨", new Configuration(app).aesDecString(payload.substring(66, 88)));
        // The Visitor record is looked up by visitorname; get(0) throws IndexOutOfBoundsException
        // if the submit stored nothing. Its QRCode string must be exactly 264 characters long.
        JsonObject visitor = server.find("Visitor", v -> "陈晨".equals(v.get("visitorname").getAsString())).get(0);
        assertEquals("鄂A66666", visitor.get("visitorCarNo").getAsString());
        assertTrue(visitor.get("QRCode").getAsString().length() == 264);

        // btnSubmit on the pass screen adds a fragment tagged share; idling the looper lets that
        // transaction commit before its view is looked up.
        pass.findViewById(R.id.btnSubmit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pass.getSupportFragmentManager().findFragmentByTag("share").getView().findViewById(R.id.img_message).performClick();
        // The message option starts an ACTION_CHOOSER intent, and the text inside its wrapped
        // EXTRA_INTENT must contain the Visitor record's objectId.
        Intent share = shadowOf(pass).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(visitor.get("objectId").getAsString()));
    }

    /**
     * Returns the list of the VisitorRecordFragment whose type argument matches, where the tests
     * use 1 for valid and 2 for expired, and throws AssertionError naming the type when no such
     * fragment is attached.
     */
    private static RecyclerView tab(VisitorRecordActivity records, int type) {
        for (Fragment fragment : records.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VisitorRecordFragment && fragment.getArguments().getInt("type") == type) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    @Test
    public void recordsListValidAndExpiredVisitorsAndAVisitorIsAbandoned() {
        GuestMainActivity guest = openGuest();
        guest.findViewById(R.id.iv_person_center).performClick();
        VisitorRecordActivity records = next(guest, VisitorRecordActivity.class);
        RecyclerView valid = tab(records, 1);
        RecyclerView expired = tab(records, 2);
        await(() -> valid.getAdapter().getItemCount() == 2 && expired.getAdapter().getItemCount() == 2);
        assertEquals("韩梅梅", ((TextView) row(valid, 0).findViewById(R.id.tv_visitor_name)).getText().toString());

        row(valid, 1).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        // Robolectric does not launch the started intent, so the test builds GuestDetailActivity
        // from it. After abandon finishes that screen, receiveResult hands its result intent back
        // to the records screen, which then refreshes both tabs.
        GuestDetailActivity detail = Robolectric.buildActivity(GuestDetailActivity.class, open).setup().get();
        await(() -> "李雷".equals(((TextView) detail.findViewById(R.id.tv_guest_name)).getText().toString()));
        assertEquals("先生", ((TextView) detail.findViewById(R.id.tv_guest_gender)).getText().toString());
        assertEquals("浙A12345", ((TextView) detail.findViewById(R.id.guest_car_number)).getText().toString());

        detail.findViewById(R.id.btnAbandon).performClick();
        await(detail::isFinishing);
        shadowOf(records).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        await(() -> valid.getAdapter().getItemCount() == 1 && expired.getAdapter().getItemCount() == 3);
    }

    @Test
    public void theRecordsStillRefreshAfterTheScreenIsRecreated() {
        GuestMainActivity guest = openGuest();
        guest.findViewById(R.id.iv_person_center).performClick();
        VisitorRecordActivity records = Robolectric.buildActivity(VisitorRecordActivity.class, awaitStarted(guest))
                .setup().recreate().get();
        RecyclerView valid = tab(records, 1);
        RecyclerView expired = tab(records, 2);
        await(() -> valid.getAdapter().getItemCount() == 2 && expired.getAdapter().getItemCount() == 2);

        row(valid, 1).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        GuestDetailActivity detail = Robolectric.buildActivity(GuestDetailActivity.class, open).setup().get();
        await(() -> "李雷".equals(((TextView) detail.findViewById(R.id.tv_guest_name)).getText().toString()));
        detail.findViewById(R.id.btnAbandon).performClick();
        await(detail::isFinishing);
        shadowOf(records).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        await(() -> valid.getAdapter().getItemCount() == 1 && expired.getAdapter().getItemCount() == 3);
    }

    @Test
    public void pullDownShowsNoRowsOnceTheValidRecordsAreGone() throws Exception {
        GuestMainActivity guest = openGuest();
        guest.findViewById(R.id.iv_person_center).performClick();
        RecyclerView valid = tab(next(guest, VisitorRecordActivity.class), 1);
        row(valid, 1);
        // Every Visitor with authoStatus 1 is switched to 2 on the server, so the next fetch for
        // the valid tab is expected to return nothing.
        for (JsonObject visitor : server.find("Visitor", v -> v.get("authoStatus").getAsInt() == 1)) {
            visitor.addProperty("authoStatus", 2);
        }
        // The refresh listener is private in SwipyRefreshLayout, so it is read by reflection and
        // called with TOP to act as a pull-down. The list's direct parent must be that layout, or
        // Field.get throws IllegalArgumentException.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(valid.getParent())).onRefresh(SwipyRefreshLayoutDirection.TOP);
        await(() -> valid.getAdapter().getItemCount() == 0);
        // Both the adapter count and the laid-out children must be zero, and load_view, found
        // through the list's grandparent, must show the no_data message.
        assertEquals(0, valid.getChildCount());
        View load = ((View) valid.getParent().getParent()).findViewById(R.id.load_view);
        assertEquals(app.getString(R.string.no_data), text(load, R.id.tv_error_message));
    }
}
