/*
 * Exercises BaseAdapter1 through TextAdapter, a small String adapter, covering list edits, the
 * checked item, row clicks, drag-sorting with cancel and save, and swipe-dismiss. setUp builds
 * each test a fresh adapter over a mutable list holding "a" and "b". Row clicks are checked in two
 * ways: on a holder bound by hand, and on a laid-out RecyclerView after a drag. In the second case
 * the listener must get the row's current adapter position, not the one it was first bound with.
 */
package cn.lanberen.lib.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseAdapter1Test {
    private TextAdapter adapter;

    @Before
    public void setUp() {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList, which
        // supports the adds and removes below.
        adapter = new TextAdapter(new ArrayList<>(Arrays.asList("a", "b")));
    }

    @Test
    public void listOperations() {
        // Leading items already shown are dropped from the next page.
        assertTrue(adapter.addAll(new ArrayList<>(Arrays.asList("a", "c"))));
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getData());
        // Returns false because "b" is already the last shown item, so nothing is left to append;
        // an empty page likewise adds nothing.
        assertFalse(adapter.addAll(new ArrayList<>(Arrays.asList("b"))));
        assertFalse(adapter.addAll(new ArrayList<String>()));

        // Starting from [a, b, c], "z" goes to index 0 to give [z, a, b, c], update leaves "c"
        // where it is, and removing "b" by value leaves [z, a, c].
        adapter.add("z", 0);
        adapter.update("c");
        adapter.remove("b");
        assertEquals(Arrays.asList("z", "a", "c"), adapter.getData());
        // getEntity returns the matching item from the list, or null for one that is not there.
        assertEquals("c", adapter.getEntity("c"));
        assertNull(adapter.getEntity("q"));
        // Removing index 0 drops "z", so "a" moves up to position 0.
        adapter.remove(0);
        assertEquals("a", adapter.getItem(0));
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void checkedItemAndRowClick() {
        adapter.setChecked("b");
        assertEquals("b", adapter.getChecked());

        // A one-element array lets the anonymous listener store a value the test can read, since
        // captured locals must be effectively final.
        final int[] clicked = {-1};
        adapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                clicked[0] = position;
            }
        });
        // These are the RecyclerView.Adapter entry points, so TextAdapter.onBindViewHolder runs,
        // and through its super call so does the base adapter's binding.
        ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 1);
        TextView text = holder.getView(android.R.id.text1);
        assertEquals("b", text.getText().toString());
        // A repeated lookup of the same id must hand back the same TextView instance.
        assertSame(text, holder.getView(android.R.id.text1));
        holder.itemView.performClick();
        assertEquals(1, clicked[0]);
    }

    /** After a drag moves a row, tapping it reports the row's new position. */
    @Test
    public void rowClickAfterDragReportsTheNewPosition() {
        // A real RecyclerView with a layout manager is needed so that holders carry adapter
        // positions, which change when items move.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        final int[] clicked = {-1};
        adapter.setOnItemClickListener(new BaseAdapter1.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, int position) {
                clicked[0] = position;
            }
        });
        // The first layout binds a row for "a" at position 0, and that view is kept so it can be
        // tapped after the move.
        layout(list);
        View first = list.getChildAt(0);
        // Moving index 0 to 1 gives [b, a]; after relayout the kept view shows "a" at position 1,
        // so the click must report 1.
        adapter.onItemMove(0, 1);
        layout(list);
        first.performClick();
        assertEquals(1, clicked[0]);
        assertEquals("a", adapter.getItem(clicked[0]));
    }

    /**
     * Measures and lays out at a fixed 480 by 800 so the RecyclerView has a size and creates and
     * binds its child rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void dragSortCancelRestoresAndSaveKeeps() {
        // Appends "c" to make [a, b, c].
        adapter.add("c", 2);
        adapter.enterSort();
        assertTrue(adapter.isSorting());
        // Moving index 0 to 2 shifts "b" and "c" up one place and puts "a" last.
        adapter.onItemMove(0, 2);
        assertEquals(Arrays.asList("b", "c", "a"), adapter.getData());
        // Cancelling leaves sort mode and restores the order the list had when enterSort was
        // called.
        adapter.cancelSort();
        assertFalse(adapter.isSorting());
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getData());

        adapter.enterSort();
        adapter.onItemMove(0, 1);
        // Saving keeps the dragged order [b, a, c] instead of restoring it.
        adapter.saveSort();
        assertEquals(Arrays.asList("b", "a", "c"), adapter.getData());

        final int[] dismissed = {-1};
        adapter.setOnItemRemoveCallback(new BaseAdapter1.OnItemRemoveCallback() {
            @Override
            public void onItemDismiss(int position) {
                dismissed[0] = position;
            }
        });
        // Dismissing index 2 removes "c" and passes that same index to the remove callback.
        adapter.onItemDismiss(2);
        assertEquals(2, dismissed[0]);
        assertEquals(Arrays.asList("b", "a"), adapter.getData());
    }

    /**
     * Minimal subclass in which each row is a TextView with id text1, showing the string at its
     * position.
     */
    static class TextAdapter extends BaseAdapter1<String> {
        TextAdapter(java.util.List<String> list) {
            super(RuntimeEnvironment.getApplication(), list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(mContext);
            view.setId(android.R.id.text1);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((TextView) holder.getView(android.R.id.text1)).setText(getItem(position));
        }
    }
}
