/*
 * Runs the user-centre business screens under RobolectricTestRunner. Each test logs in through
 * ServerTestBase, then reads results from views, toasts and the user the server stores. One test
 * walks the entrepreneur centre, the clan list with its paging, and one member's detail. The other
 * opens the personal info screen, enters an inviter code and passes activity results between
 * separately built activities by hand.
 */
package cn.lanberen.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.usercenter.activities.BusinessCenterActivity;
import cn.lanberen.usercenter.activities.ClanInformationActivity;
import cn.lanberen.usercenter.activities.InputInviteActivity;
import cn.lanberen.usercenter.activities.MyClanActivity;
import cn.lanberen.usercenter.activities.PersonInformationActivity;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Entrepreneur centre, clan list and detail, own LPP info and binding an inviter, against the
 * LeanCloud stand-in (user 20000001 has 11 clan members in the seed).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest extends ServerTestBase {

    private static String text(Activity activity, int id) {
        // Casts to TextView, so an id that names another view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void centreShowsFiguresAndOpensInviteAndClanPages() throws Exception {
        login(PHONE, PASSWORD);
        BusinessCenterActivity centre = Robolectric.buildActivity(BusinessCenterActivity.class).setup().get();
        // The centre fills in after the server replies, so the LPP label is polled; nickname and
        // member count are then already set.
        await(() -> text(centre, R.id.tv_gts_no).equals("LPP 号 ：20000001"));
        assertEquals("张三", text(centre, R.id.tv_nick_name));
        assertEquals("11", text(centre, R.id.tv_count));

        centre.findViewById(R.id.tv_invite).performClick();
        // The invite button starts a page whose invite_url extra ends with the user's LPP number.
        assertEquals("http://s.community.example/u/20000001",
                shadowOf(centre).getNextStartedActivity().getStringExtra("invite_url"));

        centre.findViewById(R.id.rly_clan_count).performClick();
        MyClanActivity clan = Robolectric.buildActivity(MyClanActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup().get();
        RecyclerView list = clan.findViewById(R.id.recycler_view);
        // The first page holds 10 of the 11 members, and the refresh layout allows pulling both
        // ways.
        await(() -> list.getAdapter().getItemCount() == 10);
        SwipyRefreshLayout refresh = clan.findViewById(R.id.refresh_layout);
        assertEquals(SwipyRefreshLayoutDirection.BOTH, refresh.getDirection());

        // The listener the activity installed is private to SwipyRefreshLayout, so it is fetched
        // by reflection and called with BOTTOM to request the next page.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // All 11 members are loaded and the direction narrows to TOP, so pulling up no longer asks
        // for more.
        await(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(SwipyRefreshLayoutDirection.TOP, refresh.getDirection());

        list.measure(0, 0);
        // A tall layout lets the tenth row be laid out as child 9. That member has no nickname, so
        // the placeholder string is shown.
        list.layout(0, 0, 480, 2000);
        list.getChildAt(9).performClick();
        ClanInformationActivity detail = Robolectric.buildActivity(ClanInformationActivity.class,
                shadowOf(clan).getNextStartedActivity()).setup().get();
        assertEquals(detail.getString(R.string.no_nick_name), text(detail, R.id.tv_nick_name));
        assertEquals("20000003", text(detail, R.id.tv_gts_no));
        assertEquals("cn.lanberen.smartcommunity", text(detail, R.id.tv_invite_entrance));
    }

    @Test
    public void bindInviterCodeRefusesShortAndOwnCode() {
        login(PHONE, PASSWORD);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain host activity calls the screen's static starter; the queued intent is then used
        // to build the info screen.
        PersonInformationActivity.startActivityForResult(host, "20000001", null);
        PersonInformationActivity info = Robolectric.buildActivity(PersonInformationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("20000001", text(info, R.id.tv_gts_no));

        info.findViewById(R.id.tv_invite).performClick();
        ShadowActivity.IntentForResult input = shadowOf(info).getNextStartedActivityForResult();
        InputInviteActivity invite = Robolectric.buildActivity(InputInviteActivity.class, input.intent).setup().get();
        EditText code = invite.findViewById(R.id.et_invite);
        // Seven digits are rejected synchronously with the length toast.
        code.setText("2000000");
        invite.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请填写8位的LPP号", ShadowToast.getTextOfLatestToast());

        code.setText("20000001");
        invite.findViewById(R.id.tv_confirm).performClick();
        // The user's own number is refused after a server round trip: a second toast appears and
        // the screen stays open.
        await(() -> ShadowToast.shownToastCount() > 1);
        assertFalse(invite.isFinishing());

        code.setText("20000002");
        invite.findViewById(R.id.tv_confirm).performClick();
        await(invite::isFinishing);
        // A valid code closes the screen and is stored on the user as parentLppCode.
        assertEquals("20000002", server.findUserByPhone(PHONE).get("parentLppCode").getAsString());

        Intent result = shadowOf(invite).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        // The result is delivered by hand. The info screen shows the inviter, hides the arrow and
        // sets RESULT_OK itself.
        shadowOf(info).receiveResult(input.intent, Activity.RESULT_OK, result);
        assertEquals("20000002", text(info, R.id.tv_invite));
        assertEquals(View.GONE, info.findViewById(R.id.iv_arrow).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }
}
