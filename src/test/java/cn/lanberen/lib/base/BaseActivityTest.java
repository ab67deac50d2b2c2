/*
 * Drives LibTestActivity, a BaseActivity with one bound field, to check the shared activity base.
 * It covers the activity stack, view binding, the progress dialog, toasts, back-press handling,
 * and passing back presses and clicks on to a BaseFragment. setUp empties the ActivityStackManager
 * singleton before building and starting a fresh activity, so no stack contents carry over between
 * tests. LibTestFragment lets a test choose whether back is consumed, and it records the view it
 * is handed.
 */
package cn.lanberen.lib.base;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.lanberen.lib.R;
import cn.lanberen.lib.manager.ActivityStackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private ActivityController<LibTestActivity> controller;
    private LibTestActivity activity;

    @Before
    public void setUp() {
        ActivityStackManager.getInstance().exitApplication();
        controller = Robolectric.buildActivity(LibTestActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void tracksStackBindsViewsShowsDialogAndToasts() {
        // Creating the activity puts it on top of the stack, and the @BindView field is filled
        // with the view of that id from the content layout.
        assertSame(activity, ActivityStackManager.getInstance().currentActivity());
        assertNotNull(activity.boundTitle());
        assertEquals(R.id.tv_title, activity.boundTitle().getId());

        activity.showDialog(false);
        assertTrue(activity.mProgressDialog.isShowing());
        activity.dismissDialog();
        assertFalse(activity.mProgressDialog.isShowing());

        activity.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // Destroying the only activity takes it off the stack, which leaves no current activity.
        controller.destroy();
        assertNull(ActivityStackManager.getInstance().currentActivity());
    }

    @Test
    public void doubleBackExitsOnlyOnTheSecondPress() {
        // With double-back on, the first press only shows the prompt toast and the second press
        // finishes the activity.
        activity.setDoubleClickBack(true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_again_to_exit_the_application),
                ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesHomeWhenSet() {
        activity.setDoubleClickBack(true);
        // When going home is also set, the press starts an intent with the home category instead
        // of prompting or finishing.
        activity.setClickBackGoHome(true);
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fragmentBaseGetsBackAndClicksWhileSelected() {
        LibTestFragment fragment = new LibTestFragment();
        // commitNow attaches the fragment at once, so its context and callbacks are ready for the
        // following lines.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        assertSame(activity, fragment.getContext());

        View view = new View(activity);
        // The activity forwards the click to the selected fragment, which records the view and
        // returns true.
        assertTrue(activity.onViewClick(view));
        assertSame(view, fragment.clicked);

        // A fragment that returns true from onBackPressed consumes the press, so the activity
        // neither prompts nor finishes.
        fragment.consumeBack = true;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // The fragment's dialog and toast helpers act through the host activity, which is why the
        // activity's mProgressDialog shows.
        fragment.showDialog();
        assertTrue(activity.mProgressDialog.isShowing());
        fragment.dismissDialog();
        fragment.showToast(R.string.press_again_to_exit_the_application);
        assertEquals(activity.getString(R.string.press_again_to_exit_the_application),
                ShadowToast.getTextOfLatestToast());

        // Once the fragment is deselected it no longer gets clicks or back presses, so the
        // activity handles back itself; double-back is off here, so the press finishes it once the
        // main looper has run its posted work.
        fragment.setSelected(false);
        assertFalse(activity.onViewClick(view));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Fragment whose back result the test sets through consumeBack, and which keeps the last view
     * passed to onViewClick.
     */
    public static class LibTestFragment extends BaseFragment {
        boolean consumeBack;
        View clicked;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                                 android.os.Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public boolean onBackPressed() {
            return consumeBack;
        }

        @Override
        public boolean onViewClick(View v) {
            clicked = v;
            return true;
        }
    }
}
