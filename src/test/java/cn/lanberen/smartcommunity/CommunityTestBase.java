package cn.lanberen.smartcommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.usercenter.ServerTestBase;

import org.robolectric.Robolectric;

/**
 * The community jobs from the app's start: the seed resident 13900000001 (阳光花园 admin of 1栋-101)
 * logs in and MainActivity hosts the tabs, on the LeanCloud stand-in's seed-community.json.
 */
public abstract class CommunityTestBase extends ServerTestBase {
    protected static final String RESIDENT = "13900000001";
    protected static final String NH1 = "5c0b00000000000000000001";

    protected MainActivity startMain() {
        MainActivity main = startMain(RESIDENT);
        await(() -> main.getNeighborhood() != null);
        return main;
    }

    protected MainActivity startMain(String phone) {
        login(phone, PASSWORD);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the profile tab's row and follows it to the screen it opens. */
    protected static <T extends Activity> T fromProfile(MainActivity main, int row, Class<T> type) {
        main.findViewById(R.id.tv_tab_user).performClick();
        main.findViewById(row).performClick();
        return startNext(type, main);
    }

    /** The list's first row whose item the test accepts. */
    protected static <T> int find(cn.lanberen.lib.adapter.BaseAdapter1<T> adapter, java.util.function.Predicate<T> test) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (test.test(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Hands the activity's result back to the one that started it. */
    protected static void returnResult(Activity from, Activity to) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(from);
        shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Starts the activity the intent names, as the system would. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T startNext(Class<T> type, Activity from) {
        Intent intent = awaitStarted(from);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return start(type, intent);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays the list out and taps its row. */
    protected static void tapRow(RecyclerView list, int position) {
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static Fragment fragment(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }
}
