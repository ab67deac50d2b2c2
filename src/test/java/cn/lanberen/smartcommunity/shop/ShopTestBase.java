/*
 * Shared base for the shop tests. It builds on ServerTestBase's server and login, logs one account
 * in before each test, and names the ids of fixed records in the server's data. Its helpers start
 * activities through Robolectric, tap a home-screen menu, and lay out RecyclerViews so that rows
 * exist to click. They also read and type text, confirm dialog fragments, and hand out the
 * server's stored objects.
 */
package cn.lanberen.smartcommunity.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.LppStoreMenuAdapter;
import cn.lanberen.smartcommunity.fragment.HomeFragment;
import cn.lanberen.smartcommunity.fragment.LppStoreMenuFragment;
import cn.lanberen.usercenter.ServerTestBase;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;



/** The LeanCloud stand-in on loopback, user 13800000001 (幸福小区, whose store is 邻里便利店) logged in. */
public abstract class ShopTestBase extends ServerTestBase {
    /**
     * Ids of records already in the server's data. Tests fetch these with data() and tell them
     * apart from records created during a test by their shared prefix.
     */
    static final String USER_ID = "5a1b2c3d4e5f60718293a4b1";
    static final String FAST_FOOD = "5a1b2c3d4e5f60718293d301";
    static final String SNACK_BAR = "5a1b2c3d4e5f60718293e001";
    static final String CONVENIENCE = "5a1b2c3d4e5f60718293e004";
    static final String RICE = "5a1b2c3d4e5f607182930a01";
    static final String EGG_RICE = "5a1b2c3d4e5f607182930a02";
    static final String TISSUE = "5a1b2c3d4e5f607182930a05";
    static final String CHIPS = "5a1b2c3d4e5f607182930a06";
    static final String DELIVERED_ORDER = "5a1b2c3d4e5f60718293ad01";
    static final String RECEIVED_ORDER = "5a1b2c3d4e5f60718293ad02";

    /**
     * Runs before every test, so each one starts logged in.
     */
    @Before
    public void logIn() {
        login("13800000001", "123456");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible. The
        // controller is dropped, so a test that needs pause and resume builds its own, as
        // OrderTest does.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The main screen on the home tab, the user's neighbourhood loaded. */
    MainActivity startHome() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The neighbourhood arrives asynchronously after start; this waits until the main screen
        // has one.
        await(() -> main.getNeighborhood() != null);
        return main;
    }

    /** Taps the home tab's content menu of that name and returns the intent of the screen it opens. */
    static Intent tapHomeMenu(MainActivity main, String name) {
        // get() throws NoSuchElementException if no HomeFragment is attached.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        // Page 1 of the home pager holds the content menu. Idling lets its child fragments attach
        // before they are searched.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment content = home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LppStoreMenuFragment && f.getArguments().getInt("whereList") == 1).findFirst().get();
        RecyclerView menus = (RecyclerView) content.getView();
        LppStoreMenuAdapter adapter = (LppStoreMenuAdapter) menus.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Names are compared exactly. The first match is clicked and the intent it starts is
            // returned.
            if (name.equals(adapter.getItem(i).getName())) {
                // row() treats adapter position i as child i, which holds only while the list is
                // unscrolled and every row up to i fits in it.
                row(menus, i).performClick();
                return awaitStarted(main);
            }
        }
        throw new AssertionError("no menu " + name);
    }

    /** Waits until the list holds n rows, lays it out and returns it. */
    static RecyclerView awaitRows(Activity activity, int id, int n) {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return list;
    }

    /** The list's row i, the list laid out first (Robolectric gives it no size of its own). */
    static View row(RecyclerView list, int i) {
        // AT_MOST 5000 in both directions gives the list room to create and lay out its children.
        // getChildAt returns null for a row that did not fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 5000, 5000);
        return list.getChildAt(i);
    }

    static void layout(View view) {
        // Width is fixed at 1080 and height wraps the content up to 5000. layout then uses the
        // measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses the confirm button of the dialog fragment shown under the tag. */
    static void confirmDialog(FragmentActivity activity, String tag) {
        // Both the fragment and its view must exist. The dialog is added later, and its view is
        // made only once it is shown.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.btn_confirm).performClick();
        // Idling runs whatever the confirm click posted to the main looper, so callers see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's stored object of the class (changes to it are kept). */
    com.google.gson.JsonObject data(String className, String id) {
        // Returns the object the server itself keeps. Later changes made by the server also show
        // up through it, as the status checks on returned orders rely on.
        return server.get(className, id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Same read as the View overload, looked up from the activity's window.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
