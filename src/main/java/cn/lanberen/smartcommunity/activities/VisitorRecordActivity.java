/*
 * Shows visitor records in two tab pages, each a VisitorRecordFragment made with type 1 for page 0
 * or type 2 for page 1. getData sets a two-page adapter on the ViewPager, binds the TabLayout to
 * it and gives every tab a custom TextView label. The adapter keeps references to the fragments it
 * builds in two fields. refreshFragmentData uses the page-1 field, or the fragment manager after
 * recreation, to reload that page.
 */
package cn.lanberen.smartcommunity.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.smartcommunity.fragment.VisitorRecordFragment;

public class VisitorRecordActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_DETAIL = 0x05;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Holds the page-0 fragment. It stays null until the adapter's getItem builds that page.
     */
    private VisitorRecordFragment mUnOverDueFragment;
    /**
     * Holds the page-1 fragment. It is assigned in getItem or found later by refreshFragmentData.
     */
    private VisitorRecordFragment mOverDueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_record);
        initAppBarLayout();
        findView();
        initView();
        // getData must run after findView, since it uses both views that findView looks up.
        getData();
    }

    private void findView() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initView() {
        setTitle(R.string.visitor_record);
    }

    /**
     * The field is set inside getItem when the adapter builds page 1; after recreation the restored
     * fragment is looked up in the fragment manager. The overdue page must already exist.
     */
    public void refreshFragmentData() {
        if (mOverDueFragment == null) {
            // FragmentPagerAdapter tags each page it adds as "android:switcher:" plus the
            // container id, a colon and the item id. The item id defaults to the position, so 1
            // finds the page-1 fragment.
            mOverDueFragment = (VisitorRecordFragment) getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + 1);
        }
        mOverDueFragment.refresh();
    }

    private void getData() {
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets a type-2 fragment. getItem runs only for pages
                // not already in the fragment manager, so after recreation these fields can stay
                // null.
                if (position == 0) {
                    mUnOverDueFragment = VisitorRecordFragment.getInstance(1);
                    return mUnOverDueFragment;
                } else {
                    mOverDueFragment = VisitorRecordFragment.getInstance(2);
                    return mOverDueFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mViewPager.setCurrentItem(0);
        // This has to follow setAdapter so that one tab is created per page, two here. The adapter
        // returns no page titles, so the tabs get their text from the custom views set below.
        mTabLayout.setupWithViewPager(mViewPager);
        // This is 0, because of setCurrentItem(0) above.
        int position = mTabLayout.getSelectedTabPosition();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // The flag marks only tab 0 as selected at first, so only its label starts in the
            // selected colour.
            tab.setCustomView(buildTabView(i, position == i));
        }
    }

    private View buildTabView(int position, boolean isSelected) {
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // A colour state list picks the text colour from the view's selected state.
        textView.setTextColor(getResources().getColorStateList(R.color.text_color_a6bd41_gray80));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels; the
        // default sp unit would scale the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_42px));
        // Only positions 0 and 1 get text; any other position gets an empty label.
        if (position == 0) {
            textView.setText("未失效");
        } else if (position == 1) {
            textView.setText("已失效");
        }
        textView.setSelected(isSelected);
        return textView;
    }

    @Override
    public void onClick(View v) {

    }
}
