/*
 * Shows ShareFragment as a dialog over LibTestActivity once for each share target. Each time it
 * checks that the title set before showing appears, that tapping the target calls the matching
 * listener method, and that the dialog then closes. A new fragment is made for each round. One
 * shared listener records the calls in order, so the final assertion confirms that each target
 * reported exactly once.
 */
package cn.lanberen.lib.fragment;

import android.os.Looper;
import android.widget.TextView;

import cn.lanberen.lib.R;
import cn.lanberen.lib.base.LibTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    @Test
    public void eachTargetReachesTheListenerAndCloses() {
        LibTestActivity activity = Robolectric.buildActivity(LibTestActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        ShareFragment.OnClickListener listener = new ShareFragment.OnClickListener() {
            @Override
            public void onMessageClick() {
                calls.add("message");
            }

            @Override
            public void onWeChatClick() {
                calls.add("wechat");
            }

            @Override
            public void onQqClick() {
                calls.add("qq");
            }
        };
        // The ids are visited in the same order as the expected list of calls.
        for (int id : new int[]{R.id.img_message, R.id.img_wechat, R.id.img_qq}) {
            ShareFragment fragment = new ShareFragment();
            fragment.setTitle("邀请好友");
            fragment.setDialogClickListener(listener);
            // show commits its transaction asynchronously, so the looper is idled before the
            // fragment's view is read.
            fragment.show(activity.getSupportFragmentManager(), "share");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("邀请好友", ((TextView) fragment.getView().findViewById(R.id.tv_title)).getText().toString());
            fragment.getView().findViewById(id).performClick();
            // Idling again lets the dismissal complete, after which the fragment is no longer
            // added.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(fragment.isAdded());
        }
        assertEquals(Arrays.asList("message", "wechat", "qq"), calls);
    }
}
