/*
 * Exercises three custom views inside a vertical LinearLayout that is the content of a plain
 * activity. The views are CustomEditText, with its right-hand icon, delete tap and length cap;
 * LoadView, with its states and reload callback; and SideBar, with its letter reporting. Each test
 * adds its view to root and drives it with focus changes, clicks or hand-made MotionEvents. It
 * then reads back drawables, text, visibility or listener calls.
 */
package cn.lanberen.lib.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanberen.lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LibViewsTest {
    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @Test
    public void customEditTextShowsDeleteWhileFocusedAndErrorAfterLeaving() {
        CustomEditText edit = new CustomEditText(activity);
        EditText other = new EditText(activity);
        root.addView(edit, 400, 80);
        root.addView(other);
        Drawable delete = new ColorDrawable(0xff999999);
        Drawable error = new ColorDrawable(0xffe53935);
        edit.setDeleteDrawable(delete);
        edit.setErrorDrawable(error);
        // The verifier takes a minimum of 6 and a maximum of 16 characters, so "abc" fails and
        // "abcdef" passes.
        edit.setTextVerifier(new CustomEditText.PasswordTextVerify(6, 16));

        edit.requestFocus();
        edit.setText("abc");
        // While the field is focused and holds text, the right compound drawable (index 2) is the
        // delete icon.
        assertSame(delete, edit.getCompoundDrawables()[2]);
        other.requestFocus();
        // Losing focus with invalid text swaps the right icon for the error icon; with valid text
        // the icon is cleared instead.
        assertSame(error, edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        edit.setText("abcdef");
        other.requestFocus();
        assertNull(edit.getCompoundDrawables()[2]);

        // A tap on the delete icon clears the focused field.
        edit.requestFocus();
        // The layout gives the field a real 400-pixel width, so the touch at x 395, five pixels
        // from its right edge, lands where the delete icon sits.
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        // A down and up at the same point is a tap on the icon and clears the text; empty text
        // then fails verification once focus leaves, so the error icon returns.
        edit.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 395, 40, 0));
        edit.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 395, 40, 0));
        assertEquals("", edit.getText().toString());
        other.requestFocus();
        assertSame(error, edit.getCompoundDrawables()[2]);

        // With a length cap, a longer edit is turned back.
        edit.setContentLength(4);
        edit.setText("abcd");
        edit.setText("abcde");
        assertEquals("abcd", edit.getText().toString());
    }

    @Test
    public void loadViewStatesAndReload() {
        LoadView loadView = new LoadView(activity);
        root.addView(loadView);
        final int[] reloads = {0};
        loadView.setOnReloadListener(new LoadView.OnReloadListener() {
            @Override
            public void onReloadData() {
                reloads[0]++;
            }
        });
        // A new LoadView is visible and holds exactly one child.
        assertEquals(View.VISIBLE, loadView.getVisibility());
        assertEquals(1, loadView.getChildCount());

        // A failure with a message shows an error view carrying that text; clicking that child
        // calls onReloadData once and removes the error view.
        loadView.loadComplete(LoadView.LOAD_FAIL, "服务器错误");
        TextView message = (TextView) loadView.findViewById(R.id.tv_error_message);
        assertEquals("服务器错误", message.getText().toString());
        loadView.getChildAt(0).performClick();
        assertEquals(1, reloads[0]);
        assertNull(loadView.findViewById(R.id.tv_error_message));

        // A failure can also supply its own view; clicking its reload button calls the listener a
        // second time and removes that view.
        loadView.loadComplete(LoadView.LOAD_FAIL, new NetworkErrorView(activity, loadView), false);
        loadView.findViewById(R.id.tv_reload).performClick();
        assertEquals(2, reloads[0]);
        assertNull(loadView.findViewById(R.id.tv_reload));

        // Success hides the whole LoadView.
        loadView.loadComplete(LoadView.LOAD_SUCCESS, null);
        assertEquals(View.GONE, loadView.getVisibility());
    }

    @Test
    public void sideBarReportsTheTouchedLetter() {
        SideBar sideBar = new SideBar(activity, null);
        TextView dialog = new TextView(activity);
        sideBar.setTextView(dialog);
        sideBar.setSideMenu(new String[]{"A", "B", "C", "D"});
        final List<String> letters = new ArrayList<>();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        // Laid out 400 pixels tall with four letters, each letter gets a 100-pixel band, so y 250
        // falls in the third band (C) and y 50 in the first (A).
        sideBar.layout(0, 0, 20, 400);
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 250, 0));
        assertEquals("C", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // The move to y 260 stays on C and is not reported again, so the listener only hears
        // changes of letter.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 260, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 50, 0));
        // Lifting the finger hides the letter dialog again.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 50, 0));
        assertEquals(Arrays.asList("C", "A"), letters);
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }
}
