/*
 * Tests for the profile tab. They cover which sections show when logged out and when logged in,
 * and which activity each row starts. They also cover the service centre's call button, logout
 * through a confirm fragment, the address list with and without an address, and the apply-to-join
 * form. Starts are read back with `awaitStarted`, or with the shadow's `getNextStartedActivity`,
 * and compared by class name. `choices` and `pick` walk the item list of the latest AlertDialog,
 * so the form's two-level area picker can be driven by name.
 */
package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.lanberen.lib.fragment.DefaultConfirmFragment;
import cn.lanberen.smartcommunity.activities.AddressManageActivity;
import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.activities.DoorLockAuthorizedListActivity;
import cn.lanberen.smartcommunity.activities.MessageListActivity;
import cn.lanberen.smartcommunity.activities.NeighborhoodActivity;
import cn.lanberen.smartcommunity.activities.OrderListActivity;
import cn.lanberen.smartcommunity.activities.UserCenterApplyJoinActivity;
import cn.lanberen.smartcommunity.activities.UserCenterSettingActivity;
import cn.lanberen.smartcommunity.activities.UserServiceCenter;
import cn.lanberen.smartcommunity.fragment.UserCenterFragment;
import cn.lanberen.usercenter.activities.BusinessCenterActivity;
import cn.lanberen.usercenter.activities.LoginNewActivity;
import cn.lanberen.usercenter.activities.PersonalDataActivity;
import cn.lanberen.usercenter.activities.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends CommunityTestBase {

    @Test
    public void loggedOutThenLoggedInRowsReachTheirScreens() {
        // Built without any login, so the tab shows the login and register buttons instead of the
        // user info.
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        out.findViewById(R.id.tv_tab_user).performClick();
        View profile = fragment(out, UserCenterFragment.class).getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_login).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_user_infor).getVisibility());
        profile.findViewById(R.id.btn_go_login).performClick();
        assertEquals(LoginNewActivity.class.getName(), awaitStarted(out).getComponent().getClassName());
        profile.findViewById(R.id.btn_go_reg).performClick();
        assertEquals(RegisterActivity.class.getName(), awaitStarted(out).getComponent().getClassName());

        MainActivity main = startMain();
        main.findViewById(R.id.tv_tab_user).performClick();
        View mine = fragment(main, UserCenterFragment.class).getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_user_infor).getVisibility());
        assertEquals("王五", text(mine, R.id.tv_user_name));
        // `rows` and `screens` are parallel arrays of 9 entries each: the row at index i must
        // start the screen at index i. Keep them aligned when adding a row.
        int[] rows = {R.id.ll_user_infor, R.id.rly_business_center, R.id.rl_apply_join, R.id.rly_user_order,
                R.id.rly_user_message, R.id.rl_village_manger, R.id.rl_setting, R.id.rly_user_address, R.id.rly_service_center};
        Class<?>[] screens = {PersonalDataActivity.class, BusinessCenterActivity.class, UserCenterApplyJoinActivity.class,
                OrderListActivity.class, MessageListActivity.class, NeighborhoodActivity.class, UserCenterSettingActivity.class,
                AddressManageActivity.class, UserServiceCenter.class};
        // Each click is checked before the next, so a wrong screen is blamed on the row that
        // started it.
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), awaitStarted(main).getComponent().getClassName());
        }
    }

    /** Logged out, the invite-friends row still shows; a tap opens nothing. */
    @Test
    public void loggedOutInviteRowOpensNothing() {
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        out.findViewById(R.id.tv_tab_user).performClick();
        fragment(out, UserCenterFragment.class).getView().findViewById(R.id.rly_invite_friends).performClick();
        // A null next-started intent means the tap started nothing.
        assertNull(shadowOf(out).getNextStartedActivity());
    }

    @Test
    public void serviceCentreAndSettingsLogout() {
        MainActivity main = startMain();
        UserServiceCenter centre = fromProfile(main, R.id.rly_service_center, UserServiceCenter.class);
        // The phone number is loaded asynchronously, hence the wait. The neighbourhood name is
        // read once the number is there.
        await(() -> text(centre, R.id.tv_service_phone).equals("0755-26000001"));
        assertEquals("阳光花园", text(centre, R.id.tv_nh_name));
        centre.findViewById(R.id.btn_call).performClick();
        // The call button starts an intent whose data is a "tel:" URI built from the same number.
        assertEquals("tel:0755-26000001", shadowOf(centre).getNextStartedActivity().getData().toString());

        UserCenterSettingActivity setting = fromProfile(main, R.id.rl_setting, UserCenterSettingActivity.class);
        setting.findViewById(R.id.btn_logout).performClick();
        idle();
        // Logout asks for confirmation first. The DefaultConfirmFragment is found under the tag
        // "logout" after `idle()` has added it.
        DefaultConfirmFragment confirm = (DefaultConfirmFragment) setting.getSupportFragmentManager().findFragmentByTag("logout");
        confirm.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(reLoggedIn());
    }

    @Test
    public void addressesListedOrTheNoAddressState() {
        AddressManageActivity mine = fromProfile(startMain(), R.id.rly_user_address, AddressManageActivity.class);
        // The recycler view is absent until the addresses have loaded, so the test waits for it to
        // exist.
        await(() -> mine.findViewById(R.id.recycler_view) != null);
        RecyclerView rows = mine.findViewById(R.id.recycler_view);
        layout(rows);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("阳光花园", text(row, R.id.tv_nh_name));
        assertEquals("1栋-101", text(row, R.id.tv_floor_room));
        row.findViewById(R.id.btn_invitation).performClick();
        Intent invite = awaitStarted(mine);
        assertEquals(DoorLockAuthorizedListActivity.class.getName(), invite.getComponent().getClassName());
        // The invitation extra "text" joins the neighbourhood, building and room with dashes:
        // "阳光花园-1栋-101".
        assertEquals("阳光花园-1栋-101", invite.getStringExtra("text"));

        // User 13900000003 has no address. The no-address state offers `btn_add_address`, which
        // leads to the door-control application.
        AddressManageActivity none = fromProfile(startMain("13900000003"), R.id.rly_user_address, AddressManageActivity.class);
        await(() -> none.findViewById(R.id.btn_add_address) != null);
        none.findViewById(R.id.btn_add_address).performClick();
        assertEquals(DoorControlApplyActivity.class.getName(), awaitStarted(none).getComponent().getClassName());
    }

    @Test
    public void applyForANewNeighbourhood() {
        UserCenterApplyJoinActivity apply = fromProfile(startMain(), R.id.rl_apply_join, UserCenterApplyJoinActivity.class);
        ((EditText) apply.findViewById(R.id.et_name)).setText("绿地小区");
        apply.findViewById(R.id.btn_submit).performClick();
        // Submitting with only a name fails validation first. The toast asks for an area.
        assertEquals(apply.getString(R.string.apply_join_choose_area), ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.tv_area).performClick();
        // The area picker has two levels: 5 cities, then 2 districts once "深圳" is picked. The
        // tv_area text then joins the two with a space.
        await(() -> choices() == 5);
        pick(ShadowAlertDialog.getLatestAlertDialog(), "深圳");
        await(() -> choices() == 2);
        pick(ShadowAlertDialog.getLatestAlertDialog(), "福田区");
        assertEquals("深圳 福田区", text(apply, R.id.tv_area));
        ((EditText) apply.findViewById(R.id.et_address)).setText("福田区莲花路6号");
        apply.findViewById(R.id.btn_submit).performClick();
        await(apply::isFinishing);
        // The stored NhApply record is found by name, and its areaCode is compared as an int.
        assertEquals(440304, server.find("NhApply", a -> "绿地小区".equals(a.get("name").getAsString()))
                .get(0).get("areaCode").getAsInt());
    }

    /** The items of the latest choice dialog (the progress dialog has none). */
    private static int choices() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns -1 when there is no dialog or the dialog has no list, so a wait on a positive
        // count keeps going.
        return dialog == null || dialog.getListView() == null ? -1 : dialog.getListView().getCount();
    }

    /**
     * Searches the items in order and clicks the first whose value equals the name. If none
     * matches, an AssertionError naming the missing item fails the test.
     */
    private static void pick(AlertDialog dialog, String name) {
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (name.equals(dialog.getListView().getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }
}
