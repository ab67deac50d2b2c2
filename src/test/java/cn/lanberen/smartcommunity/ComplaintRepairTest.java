/*
 * Drives the complaint and repair form against the test server. Each test starts MainActivity
 * through the base class so that the resident's neighbourhood is loaded. It then opens
 * ComplaintAndRepairActivity with an intent carrying activity_type and that neighbourhood, submits
 * feedback, and checks the stored Feedback rows through server.find. The first test covers the
 * repair form: the empty-text refusal, a picture fed in through the private onActivityResult and
 * awaited in the private mUrlMap, then the records list and one record's detail. The second covers
 * the advice form: the 600-character cap, the two kinds chosen by button, and the records list
 * loading its second page after a bottom pull.
 */
package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.lanberen.smartcommunity.activities.ComplaintAndRepairActivity;
import cn.lanberen.smartcommunity.activities.ComplaintAndRepairRecordActivity;
import cn.lanberen.smartcommunity.activities.ComplaintAndRepairRecordDetailActivity;

import com.google.gson.JsonObject;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComplaintRepairTest extends CommunityTestBase {

    @Test
    public void homeRepairWithPictureThenItsRecords() throws Exception {
        MainActivity main = startMain();
        // as the home tab's 报修 menu opens it (HomeTest follows that tap)
        Intent form = new Intent(app, ComplaintAndRepairActivity.class);
        // The neighbourhood is read from MainActivity only after startMain has waited for it, so
        // the form gets a loaded object to show the room's location from.
        form.putExtra("activity_type", 1).putExtra("neighborhood", main.getNeighborhood());
        ComplaintAndRepairActivity repair = start(ComplaintAndRepairActivity.class, form);
        assertEquals("阳光花园1栋-101", text(repair, R.id.tv_location_content));

        // home repair, no text: refused
        repair.findViewById(R.id.btnComplaint).performClick();
        // With the content box empty, the submit is refused with the content-empty toast.
        repair.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.toast_content_null), ShadowToast.getTextOfLatestToast());

        // a picture from the gallery, uploaded
        File photo = new File(app.getCacheDir(), "leak.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 PNG is written to the cache directory so that the URI points at a real,
            // readable image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // (the gallery/camera chooser itself needs the system's MediaStore, which Robolectric lacks:
        // the picture comes back as the gallery returns it to the first slot, request 1)
        Method result = ComplaintAndRepairActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        // Request code 1 addresses the first picture slot, and the URI travels as the result
        // intent's data, the way a gallery returns a picked image.
        result.invoke(repair, 1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // uploaded: the activity has the picture's link (the server's file alone is not enough)
        Field urls = ComplaintAndRepairActivity.class.getDeclaredField("mUrlMap");
        urls.setAccessible(true);
        Map<?, ?> uploaded = (Map<?, ?>) urls.get(repair);
        // Key 1 is the slot that request code 1 fills; the upload finishes asynchronously, so the
        // test waits for the link and then drains the main looper before submitting.
        await(() -> uploaded.get(1) != null);
        idle();

        // This exact text later picks the new row out of server.find, so that lookup also proves
        // the box kept the whole text.
        String text = "卫生间地漏堵塞，请尽快处理。".repeat(4);
        ((EditText) repair.findViewById(R.id.etAdviceContent)).setText(text);
        assertEquals(text, ((EditText) repair.findViewById(R.id.etAdviceContent)).getText().toString());
        repair.findViewById(R.id.btnSubmit).performClick();
        await(repair::isFinishing);
        List<JsonObject> sent = server.find("Feedback", f -> text.equals(f.get("content").getAsString()));
        // A repair form with the complaint button selected is stored as type 5, and the picture
        // field holds the uploaded http link rather than a local path.
        assertEquals(5, sent.get(0).get("type").getAsInt());
        assertTrue(sent.get(0).get("picture").getAsString().startsWith("http"));

        // records of the repair kinds: the new one first; the older one's reply
        ComplaintAndRepairActivity again = start(ComplaintAndRepairActivity.class, form);
        again.findViewById(R.id.iv_person_center).performClick();
        ComplaintAndRepairRecordActivity records = startNext(ComplaintAndRepairRecordActivity.class, again);
        RecyclerView rows = records.findViewById(R.id.recycler_view);
        // Two rows: the new record first and the seeded older one at row 1, which is the row
        // tapped.
        await(() -> count(rows) == 2);
        tapRow(rows, 1);
        ComplaintAndRepairRecordDetailActivity detail = startNext(ComplaintAndRepairRecordDetailActivity.class, records);
        // The detail loads asynchronously, so the content text is awaited before the reply fields
        // are read.
        await(() -> text(detail, R.id.tv_content).equals("厨房水管漏水"));
        assertEquals("2026-01-10", text(detail, R.id.tv_reply_time));
        assertEquals("已安排师傅上门", text(detail, R.id.tv_reply_content));
        assertEquals(1, count(detail.findViewById(R.id.recycler_view)));
    }

    @Test
    public void adviceKindsLongTextAndRecordPaging() throws Exception {
        MainActivity main = startMain();
        // Eleven type-3 rows for the resident's user id, plus the two submitted below, make 13
        // advice and consult rows, more than the 10 shown per page.
        for (int i = 0; i < 11; i++) {
            JsonObject old = new JsonObject();
            old.addProperty("userId", "5c0a00000000000000000001");
            old.addProperty("type", 3);
            old.addProperty("content", "建议" + i);
            old.addProperty("openTime", "2026-02-" + (10 + i) + " 10:00:00");
            server.create("Feedback", old);
        }
        Intent form = new Intent(app, ComplaintAndRepairActivity.class)
                .putExtra("activity_type", 2).putExtra("neighborhood", main.getNeighborhood());
        ComplaintAndRepairActivity advice = start(ComplaintAndRepairActivity.class, form);
        EditText content = advice.findViewById(R.id.etAdviceContent);
        content.setText("a".repeat(600));
        // The 601-character text is cut to 600, and the counter then reads 600/600.
        content.setText("a".repeat(601));
        assertEquals(600, content.getText().length());
        assertEquals("600/600", text(advice, R.id.tvFontNumber));
        content.setText("小区门口增加快递柜");
        // consult is preselected: 6
        advice.findViewById(R.id.btnSubmit).performClick();
        await(advice::isFinishing);
        assertEquals(6, server.find("Feedback", f -> f.get("content").getAsString().equals("小区门口增加快递柜")).get(0).get("type").getAsInt());

        ComplaintAndRepairActivity again = start(ComplaintAndRepairActivity.class, form);
        // On the advice form, btnComplaint selects the other kind, which is stored as type 3
        // instead of the preselected 6.
        again.findViewById(R.id.btnComplaint).performClick();
        ((EditText) again.findViewById(R.id.etAdviceContent)).setText("增加垃圾分类指引");
        again.findViewById(R.id.btnSubmit).performClick();
        await(again::isFinishing);
        assertEquals(3, server.find("Feedback", f -> f.get("content").getAsString().equals("增加垃圾分类指引")).get(0).get("type").getAsInt());

        // 13 advice/consult records of this user, 10 a page; the repair ones are not listed
        ComplaintAndRepairActivity form3 = start(ComplaintAndRepairActivity.class, form);
        form3.findViewById(R.id.iv_person_center).performClick();
        ComplaintAndRepairRecordActivity records = startNext(ComplaintAndRepairRecordActivity.class, form3);
        RecyclerView rows = records.findViewById(R.id.recycler_view);
        // The first page holds 10 of the 13 rows.
        await(() -> count(rows) == 10);
        SwipyRefreshLayout refresh = records.findViewById(R.id.refresh_layout);
        // While more rows remain, the layout accepts pulls in both directions.
        assertEquals(SwipyRefreshLayoutDirection.BOTH, refresh.getDirection());
        // The refresh listener is private; calling it with BOTTOM makes the same call a pull-up
        // makes, loading the next page.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        await(() -> count(rows) == 13);
        // With all 13 rows loaded, the direction drops to TOP, so only a pull-down refresh is
        // left.
        assertEquals(SwipyRefreshLayoutDirection.TOP, refresh.getDirection());
    }
}
