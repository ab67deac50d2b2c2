/*
 * Checks that a DataHelper observes changes to its URI from the moment it is built until release
 * is called. The test counts onChange calls. Notifying the URI and a child of it gives two calls,
 * an unrelated URI gives none, and after release a further notify leaves the count at two. The
 * main looper is idled after each notify so the observer callbacks can run.
 */
package cn.lanberen.lib.controller;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private static final String URI = "content://cn.lanberen.smartcommunity/lpp/device/disc/info/change";

    @Test
    public void notifyReachesObserverUntilReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] changes = {0};
        // Subclassed anonymously so each onChange bumps a counter.
        DataHelper helper = new DataHelper(activity, URI) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        };
        // Notified through the application context, as the time screens do; a child URI counts too.
        DataHelper.notifyDataSetChange(activity, URI, URI + "/1", "content://cn.lanberen.smartcommunity/other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);

        helper.release();
        DataHelper.notifyDataSetChange(activity, URI);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes[0]);
    }
}
