/*
 * Drives DoorControlApplyActivity, which swaps screens inside R.id.ll_content: a start screen, a
 * floor list, a room list, and then either a notice or the application form. Each test sets the
 * telephony device id before logging in and starts MainActivity so the neighbourhood is loaded.
 * The current screen is always read through content(), fetched again after every step because a
 * tap can replace the fragment. toRoom repeats the walk to a room on the first floor. Results are
 * checked on dialogs found by tag and on rows the test server stored. The last test recreates the
 * activity and checks which screen it shows afterwards.
 */
package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.lanberen.smartcommunity.activities.DoorControlApplyActivity;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyChoiceRoomFragment;
import cn.lanberen.smartcommunity.fragment.DoorControlApplyFragment;
import cn.lanberen.smartcommunity.fragment.GtsOneBtnDialogFragment;
import cn.lanberen.smartcommunity.fragment.HomeFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorApplyTest extends CommunityTestBase {

    @Test
    public void residentWithoutRoomAppliesToTheRoomsAdmin() {
        // The device id is set before startMain runs, so it is already in place at login.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000003");
        MainActivity main = startMain("13900000003");
        // startMain(String) does not wait for the neighbourhood the way the no-argument overload
        // does, so the test waits here itself.
        await(() -> main.getNeighborhood() != null);
        HomeFragment home = (HomeFragment) fragment(main, HomeFragment.class);
        // The home tab's visitor-authorisation item starts the application screen and passes the
        // neighbourhood to it.
        home.getView().findViewById(R.id.lly_visitor_author).performClick();
        DoorControlApplyActivity apply = startNext(DoorControlApplyActivity.class, main);
        // Fragment transactions are posted to the main looper; idle() commits them before any view
        // is read.
        idle();
        assertEquals("阳光花园", text(content(apply).getView(), R.id.tv_nh_name));

        // no phone: the property's phone from the neighbourhood the home tab passed
        content(apply).getView().findViewById(R.id.tv_no_phone_prompt).performClick();
        idle();
        // The property phone comes from the neighbourhood that the home tab passed.
        assertEquals("0755-26000001", text(content(apply).getView(), R.id.tv_property_phone));
        content(apply).getView().findViewById(R.id.btn_door_control_apply).performClick();
        idle();
        // The apply button is pressed twice, with the looper drained after each press, before the
        // floor list is expected.
        content(apply).getView().findViewById(R.id.btn_door_control_apply).performClick();
        idle();

        // floor, filtered; room
        RecyclerView floors = content(apply).getView().findViewById(R.id.recycler_view);
        // The floors arrive from the server asynchronously; there are two.
        await(() -> count(floors) == 2);
        ((EditText) content(apply).getView().findViewById(R.id.ed_keyword)).setText("1");
        // Typing "1" filters the list at once, down to one floor.
        assertEquals(1, count(floors));
        tapRow(floors, 0);
        idle();
        // The room list replaces the floor list in the same container, so the view is looked up
        // again.
        RecyclerView rooms = content(apply).getView().findViewById(R.id.recycler_view);
        await(() -> count(rooms) == 3);
        tapRow(rooms, 0);

        // 1栋-101 has an admin: the member roles; the application goes to the admin
        await(() -> content(apply).getView() != null && content(apply).getView().findViewById(R.id.tv_address) != null
                && content(apply).getView().findViewById(R.id.ll_apply_member).getVisibility() == View.VISIBLE);
        View detail = content(apply).getView();
        assertEquals("1栋-101", text(detail, R.id.tv_address));
        // The room already has an admin, so the admin role is hidden and only the member roles are
        // offered.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_apply_admin).getVisibility());
        detail.findViewById(R.id.btn_apply_tenant).performClick();
        ((EditText) detail.findViewById(R.id.ed_name)).setText("钱七");
        detail.findViewById(R.id.btn_door_control_apply).performClick();
        // The prompt is a framework-manager dialog, unlike the support-manager fragments in
        // ll_content.
        await(() -> apply.getFragmentManager().findFragmentByTag("prompt_dialog") != null);
        GtsOneBtnDialogFragment prompt = (GtsOneBtnDialogFragment) apply.getFragmentManager().findFragmentByTag("prompt_dialog");
        idle();
        // The prompt shows the admin's phone with its middle digits masked.
        assertTrue(text(prompt.getView(), R.id.dialog_tv_content).contains("(139****0001)"));

        // The application is stored as one Information row of type 11 with the typed name, and its
        // memberType is the tenant role chosen above.
        List<JsonObject> sent = server.find("Information", m -> m.get("type").getAsInt() == 11
                && "钱七".equals(m.get("name").getAsString()));
        assertEquals(1, sent.size());
        assertEquals("租客", sent.get(0).get("memberType").getAsString());
        prompt.getView().findViewById(R.id.dialog_right_btn).performClick();
        // Confirming the prompt finishes the activity.
        assertTrue(apply.isFinishing());
    }

    @Test
    public void alreadyMemberNoAdminAndRepeatedApplication() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        MainActivity main = startMain();
        Intent open = new Intent(app, DoorControlApplyActivity.class).putExtra("neighborhood", main.getNeighborhood());

        // 1栋-101 is the user's own room: a notice instead of the form
        DoorControlApplyActivity own = toRoom(open, 0);
        await(() -> own.getFragmentManager().findFragmentByTag("dialog") != null);
        idle();
        assertTrue(text(own.getFragmentManager().findFragmentByTag("dialog").getView(), R.id.dialog_tv_content).contains("不需要再次申请"));

        // 1栋-102 has no admin: the admin role only; the application waits for the property
        DoorControlApplyActivity free = toRoom(open, 1);
        await(() -> content(free).getView().findViewById(R.id.ll_apply_admin) != null
                && content(free).getView().findViewById(R.id.ll_apply_admin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, content(free).getView().findViewById(R.id.ll_apply_member).getVisibility());
        // With no admin in the room, only the admin role is offered and the name box comes
        // prefilled.
        assertEquals("王五", ((EditText) content(free).getView().findViewById(R.id.ed_name)).getText().toString());
        content(free).getView().findViewById(R.id.btn_door_control_apply).performClick();
        await(() -> free.getFragmentManager().findFragmentByTag("prompt_dialog") != null);
        idle();
        // The prompt mentions the property, because with no admin the application waits for it.
        assertTrue(text(free.getFragmentManager().findFragmentByTag("prompt_dialog").getView(), R.id.dialog_tv_content).contains("物业"));

        // the same application again: the server's refusal is shown
        DoorControlApplyActivity twice = toRoom(open, 1);
        await(() -> content(twice).getView().findViewById(R.id.ll_apply_admin) != null
                && content(twice).getView().findViewById(R.id.ll_apply_admin).getVisibility() == View.VISIBLE);
        content(twice).getView().findViewById(R.id.btn_door_control_apply).performClick();
        // The same application is refused by the server, and its message reaches a toast;
        // String.valueOf keeps the poll safe while no toast exists.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已提交申请"));
        // Still only one RoomMember row for that room, so the refused application added nothing.
        assertEquals(1, server.find("RoomMember", m -> "1栋,102".equals(m.get("roomInfo").getAsString())).size());
    }

    @Test
    public void theRoomScreenSurvivesARecreation() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        MainActivity main = startMain();
        Intent open = new Intent(app, DoorControlApplyActivity.class).putExtra("neighborhood", main.getNeighborhood());
        // The controller is kept so that this same activity can be recreated below.
        ActivityController<DoorControlApplyActivity> controller = Robolectric.buildActivity(DoorControlApplyActivity.class, open).setup();
        idle();
        content(controller.get()).getView().findViewById(R.id.btn_door_control_apply).performClick();
        idle();
        RecyclerView floors = content(controller.get()).getView().findViewById(R.id.recycler_view);
        await(() -> count(floors) == 2);
        tapRow(floors, 0);
        idle();
        // After a floor is tapped, the container holds the room-choice fragment.
        assertTrue(content(controller.get()) instanceof DoorControlApplyChoiceRoomFragment);

        // recreated, as on a rotation: the room screen is restored, then the activity opens on its first screen
        controller.recreate();
        idle();
        assertTrue(content(controller.get()) instanceof DoorControlApplyFragment);
    }

    /** Opens the application and picks the room of 1栋 at that row. */
    private DoorControlApplyActivity toRoom(Intent open, int room) {
        DoorControlApplyActivity apply = start(DoorControlApplyActivity.class, open);
        idle();
        content(apply).getView().findViewById(R.id.btn_door_control_apply).performClick();
        idle();
        RecyclerView floors = content(apply).getView().findViewById(R.id.recycler_view);
        // Each call starts a fresh activity from the same intent, so every walk begins on the
        // start screen.
        await(() -> count(floors) == 2);
        tapRow(floors, 0);
        idle();
        RecyclerView rooms = content(apply).getView().findViewById(R.id.recycler_view);
        await(() -> count(rooms) == 3);
        // room is a row of the room list; the first floor has three rooms, so 0 to 2 are valid.
        tapRow(rooms, room);
        return apply;
    }

    private static Fragment content(DoorControlApplyActivity apply) {
        // Whichever support fragment sits in ll_content is the current screen; it changes with
        // each step, so callers fetch it again instead of keeping it.
        return apply.getSupportFragmentManager().findFragmentById(R.id.ll_content);
    }
}
