package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.smartcommunity.activities.AddressManageActivity;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.activities.GuestMainActivity;
import cn.lanberen.smartcommunity.activities.GuestQRCodeActivity;
import cn.lanberen.smartcommunity.activities.OrderConfirmActivity;
import cn.lanberen.smartcommunity.activities.ShopCartActivity;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.AVVisitor;
import cn.lanberen.smartcommunity.fragment.AddressListFragment;
import cn.lanberen.smartcommunity.fragment.AddressNoFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyChoiceFloorFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlNoPhontFragment;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.leancloud.LeanCloudServer;

/** The visitor form, the cart and the address list of a seed user, against the LeanCloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LeanCloudServer server;

    @Before
    public void setUp() throws Exception {
        server = new LeanCloudServer();
        server.start(0);
        System.setProperty("avoscloud.server", server.getUrl());
        AVUser.changeCurrentUser(null, true);
    }

    @After
    public void tearDown() {
        AVUser.changeCurrentUser(null, true);
        server.stop();
        System.clearProperty("avoscloud.server");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void login(String phone, String password) throws InterruptedException {
        AVUser.changeCurrentUser(null, true);
        final AVException[] error = new AVException[1];
        final boolean[] done = new boolean[1];
        AVUser.loginByMobilePhoneNumberInBackground(phone, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                error[0] = e;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertEquals(null, error[0]);
    }

    @Test
    public void visitorFormChecksThePhoneThenSavesTheVisitorWithItsQRCode() throws Exception {
        login("13800000001", "123456");
        // the visitor QR code is made from this phone's identity
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        GuestMainActivity guest = Robolectric.buildActivity(GuestMainActivity.class).setup().get();
        ((EditText) guest.findViewById(R.id.et_name)).setText("王五");
        ((EditText) guest.findViewById(R.id.et_phone)).setText("1391234");
        guest.findViewById(R.id.btn_submit).performClick();
        assertEquals(guest.getString(R.string.guest_input_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(server.find("Visitor", null).isEmpty());

        ((EditText) guest.findViewById(R.id.et_phone)).setText("13912345678");
        guest.findViewById(R.id.tv_female).performClick();
        guest.findViewById(R.id.cb_by_car).performClick();
        ((EditText) guest.findViewById(R.id.et_car_no)).setText("A12345");
        guest.findViewById(R.id.btn_submit).performClick();
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(guest).getNextStartedActivity()) != null);

        assertEquals(GuestQRCodeActivity.class.getName(), next[0].getComponent().getClassName());
        AVVisitor visitor = next[0].getParcelableExtra("visitor");
        List<JsonObject> stored = server.find("Visitor", null);
        assertEquals(1, stored.size());
        assertEquals(stored.get(0).get("objectId").getAsString(), visitor.getId());
        assertEquals("王五", visitor.getVisitorname());
        assertEquals(2, visitor.getVisitortemale());
        assertEquals("川A12345", visitor.getVisitorCarNo());
        assertFalse(stored.get(0).get("QRCode").getAsString().isEmpty());

        guest.findViewById(R.id.iv_person_center).performClick();
        assertEquals("cn.lanberen.smartcommunity.activities.VisitorRecordActivity",
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartPreselectsReboughtGoodsTotalsChecksOutAndDeletes() throws Exception {
        login("13800000001", "123456");
        Activity order = Robolectric.buildActivity(Activity.class).setup().get();
        ShopCartActivity.startActivity(order, new ArrayList<>(Arrays.asList("g-oil")));
        ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recycler_view);
        TextView total = (TextView) cart.findViewById(R.id.tv_total);
        // the oil row is priced by its size: 2 x 79.0
        await(() -> cart.getString(R.string.shop_cart_total, "158.0").equals(total.getText().toString()));
        assertEquals(3, list.getAdapter().getItemCount());

        cart.findViewById(R.id.tv_settlement).performClick();
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        ArrayList<AVTrolley> checked = confirm.getParcelableArrayListExtra("list");
        assertEquals(1, checked.size());
        assertEquals("g-oil", checked.get(0).getGoodId());

        cart.findViewById(R.id.text_view1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) cart.getSupportFragmentManager().findFragmentByTag("showDeleteDialog");
        dialog.getDialog().findViewById(cn.lanberen.lib.R.id.btn_confirm).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(server.get("Trolley", "5b0000000000000000000002").has("removed"));
        assertEquals(cart.getString(R.string.shop_cart_total, "0.0"), total.getText().toString());
    }

    @Test
    public void addressesListTheUsersRoomsOrLeadToTheDoorApplication() throws Exception {
        // a seed user with no rooms
        login("13800000009", "123456");
        AddressManageActivity none = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        await(() -> none.getSupportFragmentManager().findFragmentById(R.id.fly_container) != null);
        Fragment empty = none.getSupportFragmentManager().findFragmentById(R.id.fly_container);
        assertTrue(empty instanceof AddressNoFragment);
        empty.getView().findViewById(R.id.btn_add_address).performClick();
        assertEquals(DoorControlApplyActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());

        login("13800000001", "123456");
        AddressManageActivity some = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        await(() -> some.getSupportFragmentManager().findFragmentById(R.id.fly_container) != null);
        Fragment list = some.getSupportFragmentManager().findFragmentById(R.id.fly_container);
        assertTrue(list instanceof AddressListFragment);
        assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("3栋-201", some.getAddressList().get(0).getRoomInfo());
    }

    @Test
    public void doorApplyOpensOnTheNeighbourhoodStepsToFloorsAndBack() {
        AVNeighborhood neighborhood = new AVNeighborhood();
        neighborhood.setName("阳光花园");
        neighborhood.setAddress("幸福路 8 号");
        Intent intent = new Intent(app, DoorControlApplyActivity.class).putExtra("neighborhood", neighborhood);
        DoorControlApplyActivity apply = Robolectric.buildActivity(DoorControlApplyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment first = apply.getSupportFragmentManager().findFragmentById(R.id.ll_content);
        assertTrue(first instanceof DoorControlApplyFragment);
        assertEquals("阳光花园", ((TextView) first.getView().findViewById(R.id.tv_nh_name)).getText().toString());

        first.getView().findViewById(R.id.btn_door_control_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(apply.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof DoorControlApplyChoiceFloorFragment);
        apply.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment back = apply.getSupportFragmentManager().findFragmentById(R.id.ll_content);
        assertTrue(back instanceof DoorControlApplyFragment);
        assertFalse(apply.isFinishing());

        back.getView().findViewById(R.id.tv_no_phone_prompt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(apply.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof DoorControlNoPhontFragment);
    }
}
