/*
 * Robolectric tests of the message screens, run against the `server` object inherited from
 * `CommunityTestBase`. The tests cover the paged message list, approving an application, reading a
 * notice, notifications raised by a cloud function and by a directly delivered push, and answering
 * an invitation once only. Each test drives the screens with clicks, then checks two things: the
 * views, and the records that `server` holds afterwards. The `@Before` method runs before every
 * test. `unread()` turns the asynchronous unread-count callback into a plain int, so tests can
 * compare counts before and after opening messages.
 */
package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.smartcommunity.activities.MessageActivity;
import cn.lanberen.smartcommunity.activities.MessageListActivity;
import cn.lanberen.smartcommunity.broadcast.AlarmReceiver;
import cn.lanberen.smartcommunity.controller.MessageController;
import cn.lanberen.smartcommunity.entities.MessageEntity;
import cn.lanberen.smartcommunity.fragment.HomeFragment;
import cn.lanberen.smartcommunity.fragment.MessageFragment;
import cn.lanberen.smartcommunity.fragment.OperationMessageFragment;
import cn.lanberen.smartcommunity.fragment.SimpleEditTextFragment6;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends CommunityTestBase {

    /**
     * Runs before each test and gives the shadowed TelephonyManager a fixed device id, so any code
     * that reads it sees the same value in every test.
     */
    @Before
    public void phone() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    @Test
    public void pagedListApplicationApprovedAndNoticeRead() throws Exception {
        MainActivity main = startMain();
        // The count starts at 13. The test expects it to be 11 once two rows have been opened: the
        // approved application and the notice.
        assertEquals(13, unread());
        ((HomeFragment) fragment(main, HomeFragment.class)).getView().findViewById(R.id.iv_person_center).performClick();
        MessageListActivity list = startNext(MessageListActivity.class, main);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The first page holds 10 rows. The remaining rows arrive only through the bottom refresh
        // below.
        await(() -> count(rows) == 10);
        SwipyRefreshLayout refresh = list.findViewById(R.id.refresh_layout);
        // `mListener` is a private field of SwipyRefreshLayout, so reflection is the way to fire a
        // BOTTOM refresh without simulating a swipe gesture.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // 10 rows from the first page plus 3 from the second page gives 13, which matches the
        // unread count above.
        await(() -> count(rows) == 13);
        // Once loading is done, the layout's direction is expected to be back at TOP, not left at
        // BOTTOM.
        assertEquals(SwipyRefreshLayoutDirection.TOP, refresh.getDirection());

        // the latest: 赵六's application for the admin's room, approved here
        tapRow(rows, 0);
        // Row 0 is the newest message. Opening it has to produce an OperationMessageFragment, not
        // a plain MessageFragment.
        MessageActivity detail = startNext(MessageActivity.class, list);
        await(() -> fragment(detail, OperationMessageFragment.class) != null);
        // `idle()` runs after the fragment appears and before its views are read, so values filled
        // in later are present.
        idle();
        Fragment operation = fragment(detail, OperationMessageFragment.class);
        assertEquals("赵六", text(operation.getView(), R.id.tv_name));
        assertEquals(View.VISIBLE, operation.getView().findViewById(R.id.lly_operator).getVisibility());
        // The operator bar is visible before the submit and GONE after it. That shows the screen
        // tracks the answered state.
        operation.getView().findViewById(R.id.btnSubmit).performClick();
        await(() -> text(operation.getView(), R.id.tv_remark).equals("已同意该申请"));
        assertEquals(View.GONE, operation.getView().findViewById(R.id.lly_operator).getVisibility());
        // Approving touches two records: the RoomMember record and the Information message record
        // each get status 1.
        assertEquals(1, server.get("RoomMember", "5c0d03000000000000000000").get("status").getAsInt());
        assertEquals(1, server.get("Information", "5c0e21000000000000000000").get("status").getAsInt());

        // a notice
        tapRow(rows, 5);
        // Row 5 is a notice, so this time a MessageFragment is expected instead.
        MessageActivity notice = startNext(MessageActivity.class, list);
        await(() -> fragment(notice, MessageFragment.class) != null);
        idle();
        assertEquals("第8条社区通知", text(fragment(notice, MessageFragment.class).getView(), R.id.tv_content));
        // 13 − 2 = 11. Only the two opened rows stop counting as unread.
        assertEquals(11, unread());
    }

    @Test
    public void applicationFromAnotherPhoneIsPushedToTheAdminAndOpensFromItsNotification() throws Exception {
        // Logs in as the admin and saves the installation. The application further down is sent
        // only once the server holds an `_Installation` whose user pointer is this user.
        login(RESIDENT, PASSWORD);
        LeanCloudUtils.saveInstallation();
        await(() -> !server.find("_Installation", i -> i.has("user")
                && i.getAsJsonObject("user").get("objectId").getAsString().equals("5c0a00000000000000000001")).isEmpty());

        // 钱七 applies on another phone to be a tenant of the admin's room
        HttpURLConnection call = (HttpURLConnection) new URL(server.getUrl() + "/1.1/functions/applyDoorControl").openConnection();
        // A raw POST to the cloud function. The `X-LC-Session` header carries another user's
        // session token, so the call acts as that user, as if from a second phone.
        call.setRequestMethod("POST");
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/json");
        call.setRequestProperty("X-LC-Session", server.get("_User", "5c0a00000000000000000003").get("sessionToken").getAsString());
        call.getOutputStream().write(("{\"nhId\":\"5c0b00000000000000000001\",\"roomInfo\":\"1栋,101\",\"useKind\":4,"
                + "\"mobileIdentification\":\"AB12\",\"realName\":\"钱七\"}").getBytes(StandardCharsets.UTF_8));
        // 200 is the only accepted response code. Any other fails here, before the test waits for
        // a notification.
        assertEquals(200, call.getResponseCode());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // `contentIntent` is a PendingIntent. Its shadow returns the saved Intent, and the
        // activity is started from that intent just as a tap on the notification would do.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MessageActivity detail = start(MessageActivity.class, open);
        await(() -> fragment(detail, OperationMessageFragment.class) != null);
        idle();
        View view = fragment(detail, OperationMessageFragment.class).getView();
        assertEquals("钱七", text(view, R.id.tv_name));
        // The request sent `useKind` 4. The detail screen is expected to show it as "租客".
        assertEquals("租客", text(view, R.id.tv_member_type));
    }

    @Test
    public void pushedInvitationOpensItsDetailAndAsksForTheRealName() throws Exception {
        login("13900000003", PASSWORD);
        // Builds the JSON payload by hand and delivers it straight to AlarmReceiver. It goes under
        // the action and the `com.avos.avoscloud.Data` extra key, so no push service takes part.
        JsonObject push = new JsonObject();
        push.addProperty("title", "门禁邀请");
        push.addProperty("content", "王五邀请您成为海景苑A座-1202的成员");
        push.addProperty("toUser", "5c0a00000000000000000003");
        push.addProperty("msgObjId", "5c0e22000000000000000000");
        new AlarmReceiver().onReceive(app, new Intent("cn.lanberen.smartcommunity.action.ALARM")
                .putExtra("com.avos.avoscloud.Data", push.toString()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // There is no wait here, because the notification is expected to exist as soon as
        // `onReceive` returns.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MessageActivity detail = start(MessageActivity.class, open);
        await(() -> fragment(detail, OperationMessageFragment.class) != null);
        idle();
        // For an invitation, submitting opens a dialog fragment tagged "ShowInputRealName", not an
        // immediate answer. `idle()` lets that dialog be added.
        fragment(detail, OperationMessageFragment.class).getView().findViewById(R.id.btnSubmit).performClick();
        idle();
        SimpleEditTextFragment6 name = (SimpleEditTextFragment6) detail.getSupportFragmentManager().findFragmentByTag("ShowInputRealName");
        ((EditText) name.getDialog().findViewById(R.id.et_content)).setText("钱七");
        name.getDialog().findViewById(R.id.btn_confirm).performClick();
        // Confirming the name sets the RoomMember status to 1. The local user's nhId then changes
        // to the invited neighbourhood, and the entered name is stored on the record.
        await(() -> server.get("RoomMember", "5c0d04000000000000000000").get("status").getAsInt() == 1);
        await(() -> "5c0b00000000000000000002".equals(AVCustomUser.getCustomUser().getNhId()));
        assertEquals("钱七", server.get("RoomMember", "5c0d04000000000000000000").get("realName").getAsString());
    }

    @Test
    public void refusedInvitationShowsItsOutcomeAndCannotBeAnsweredTwice() {
        login(RESIDENT, PASSWORD);
        MessageEntity invitation = new MessageEntity();
        // The entity carries only the id. The title and outcome that the test checks are not set
        // on it here.
        invitation.setId("5c0e20000000000000000000");
        Intent open = new Intent(app, MessageActivity.class).putExtra("message", invitation);
        MessageActivity first = start(MessageActivity.class, open);
        await(() -> fragment(first, OperationMessageFragment.class) != null);
        idle();
        View view = fragment(first, OperationMessageFragment.class).getView();
        // The "邀请人" label is what marks this message as an invitation, not an application.
        assertEquals("邀请人", text(view, R.id.tv_invite_title));
        view.findViewById(R.id.btnRefuse).performClick();
        await(() -> text(view, R.id.tv_remark).equals("已拒绝该邀请"));
        // Refusing sets the RoomMember status to 2, where approval sets 1.
        assertEquals(2, server.get("RoomMember", "5c0d02000000000000000000").get("status").getAsInt());

        // opened again: answered, no buttons; an answer sent anyway is refused by the server
        MessageActivity again = start(MessageActivity.class, open);
        await(() -> fragment(again, OperationMessageFragment.class) != null);
        idle();
        View answered = fragment(again, OperationMessageFragment.class).getView();
        // On reopening, the operator bar is GONE and the remark already shows the refusal.
        assertEquals(View.GONE, answered.findViewById(R.id.lly_operator).getVisibility());
        assertEquals("已拒绝该邀请", text(answered, R.id.tv_remark));
        // `performClick` still fires on a GONE view. That lets the test send a second answer,
        // which the server rejects with a toast, and the status stays 2.
        answered.findViewById(R.id.btnSubmit).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("该消息已处理"));
        assertEquals(2, server.get("RoomMember", "5c0d02000000000000000000").get("status").getAsInt());
    }

    /**
     * Starts the holder at -1, which no real count can be, so the wait below ends only once the
     * callback has stored a result.
     */
    private int unread() {
        AtomicInteger count = new AtomicInteger(-1);
        MessageController.getUnreadMessageCount(new FunctionCallback<AVBaseInfo<Integer>>() {
            @Override
            public void done(AVBaseInfo<Integer> info, AVException e) {
                count.set(info.getResult());
            }
        });
        await(() -> count.get() >= 0);
        return count.get();
    }
}
