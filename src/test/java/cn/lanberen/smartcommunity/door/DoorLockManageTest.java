/*
 * Opens lock management through the home tab, door control and the settings screen, then works
 * with the rooms it lists. One test expands 2幢-201 and re-authorises its member 赵强, whose access
 * has run out. It checks the result passed back, the type-17 Information record the server gains,
 * and the refreshed row. The other test invites by phone from the first room: a short number is
 * refused, and an unregistered one is offered a share.
 */
package cn.lanberen.smartcommunity.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DoorControlMainActivity;
import cn.lanberen.smartcommunity.activities.DoorLockAuthorizedActivity;
import cn.lanberen.smartcommunity.activities.DoorLockAuthorizedListActivity;
import cn.lanberen.smartcommunity.activities.DoorLockManageActivity;
import cn.lanberen.smartcommunity.activities.DoorOpenLockSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Lock management (door settings → 门锁管理): the rooms with their members, re-authorising a member
 * whose access ran out, inviting by phone (an unregistered invitee offered a share).
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockManageTest extends DoorTestBase {
    /**
     * The second room's id; the authorise screen must return it as choiceId so lock management
     * refreshes that room.
     */
    private static final String ROOM_201 = "5b00000000000000000d0304";

    private DoorLockManageActivity openManage() {
        cn.lanberen.smartcommunity.MainActivity main = startMain();
        main.findViewById(R.id.lly_phone_control).performClick();
        DoorControlMainActivity door = next(main, DoorControlMainActivity.class);
        door.findViewById(R.id.iv_person_center).performClick();
        DoorOpenLockSettingActivity settings = next(door, DoorOpenLockSettingActivity.class);
        settings.findViewById(R.id.rl_device_list).performClick();
        return next(settings, DoorLockManageActivity.class);
    }

    @Test
    public void roomsListTheirMembersAndAnExpiredMemberIsReauthorised() {
        DoorLockManageActivity manage = openManage();
        RecyclerView rooms = manage.findViewById(R.id.recycler_view);
        // Rooms load asynchronously, and the seed data gives this owner three of them.
        await(() -> rooms.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.text_view1).getVisibility());
        assertEquals("2幢-201", text(row(rooms, 1), R.id.tv_room_info));

        // After the click, the row's member list is filled asynchronously; the test waits for its
        // two members.
        row(rooms, 1).performClick();
        RecyclerView members = row(rooms, 1).findViewById(R.id.recycler_member_view);
        await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        assertEquals(app.getString(R.string.door_control_admin), text(row(members, 0), R.id.tv_member_type));
        assertEquals("赵强", text(row(members, 1), R.id.tv_name));
        // tv_overdue_prompt is visible for the member whose access has expired.
        assertEquals(View.VISIBLE, row(members, 1).findViewById(R.id.tv_overdue_prompt).getVisibility());

        // Clicking the expired member starts DoorLockAuthorizedActivity, prefilled with their
        // phone, the full address and btn_authorized_member selected.
        row(members, 1).performClick();
        Intent started = shadowOf(manage).getNextStartedActivity();
        assertEquals(DoorLockAuthorizedActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the screen receives the member's data through its
        // extras.
        DoorLockAuthorizedActivity authorize = org.robolectric.Robolectric.buildActivity(DoorLockAuthorizedActivity.class, started).setup().get();
        assertEquals("13500000002", ((EditText) authorize.findViewById(R.id.ed_phone)).getText().toString());
        assertEquals("翠湖雅苑-2幢-201", text(authorize.getWindow().getDecorView(), R.id.tv_address));
        assertTrue(authorize.findViewById(R.id.btn_authorized_member).isSelected());

        // Authorising asks for confirmation in the "dialog" fragment before anything is sent.
        authorize.findViewById(R.id.btn_door_control_authorized).performClick();
        confirmDialog(authorize);
        await(authorize::isFinishing);
        // The screen must finish with REFRESH_ADAPTER and ROOM_201, the values lock management
        // needs to refresh the right room.
        assertEquals(DoorLockManageActivity.REFRESH_ADAPTER.intValue(), shadowOf(authorize).getResultCode());
        assertEquals(ROOM_201, shadowOf(authorize).getResultIntent().getStringExtra("choiceId"));
        // Exactly one type-17 Information record must be addressed to this user id.
        assertEquals(1, server.find("Information", m -> m.get("type").getAsInt() == 17
                && "5b00000000000000000d0102".equals(m.get("toUser").getAsString())).size());

        // Delivered by hand, because Robolectric does not return the authorise screen's result to
        // lock management.
        shadowOf(manage).receiveResult(started, shadowOf(authorize).getResultCode(), shadowOf(authorize).getResultIntent());
        RecyclerView refreshed = row(rooms, 1).findViewById(R.id.recycler_member_view);
        // After the refresh, the room still lists two members, and the re-authorised one shows
        // 等待确认 as its end time.
        await(() -> refreshed.getVisibility() == View.VISIBLE && refreshed.getAdapter().getItemCount() == 2
                && "等待确认".equals(text(row(refreshed, 1), R.id.tv_end_time)));
    }

    @Test
    public void invitingAnUnregisteredPhoneOffersAShare() {
        DoorLockManageActivity manage = openManage();
        // No row is selected, so the invitation list opens for 翠湖雅苑-1幢-101.
        await(() -> manage.findViewById(R.id.text_view1).getVisibility() == View.VISIBLE);
        manage.findViewById(R.id.text_view1).performClick();
        DoorLockAuthorizedListActivity invite = next(manage, DoorLockAuthorizedListActivity.class);
        await(() -> ((TextView) invite.findViewById(R.id.tv_address)).getText().length() > 0);
        assertEquals("翠湖雅苑-1幢-101", text(invite.getWindow().getDecorView(), R.id.tv_address));

        EditText phone = invite.findViewById(R.id.ed_phone);
        // A seven-digit number is refused with a toast before any dialog appears.
        phone.setText("1390000");
        invite.findViewById(R.id.btn_door_control_authorized).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // An 11-digit number with no account: after the dialog is confirmed, a "share" fragment is
        // shown.
        phone.setText("13500000009");
        invite.findViewById(R.id.btn_door_control_authorized).performClick();
        confirmDialog(invite);
        await(() -> invite.getSupportFragmentManager().findFragmentByTag("share") != null);
        android.support.v4.app.Fragment share = invite.getSupportFragmentManager().findFragmentByTag("share");
        // The message share button starts an ACTION_CHOOSER intent.
        share.getView().findViewById(R.id.img_message_share).performClick();
        Intent sent = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        // The invitation still creates exactly one RoomMember record for that mobile.
        assertTrue(server.find("RoomMember", m -> "13500000009".equals(m.get("mobile").getAsString())).size() == 1);
    }
}
