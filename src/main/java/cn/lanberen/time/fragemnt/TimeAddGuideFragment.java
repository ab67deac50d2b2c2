/*
 * Runs a four-page install wizard in a ViewPager, with a row of step markers above it. Swiping or
 * tapping next fires onPageSelected, which colors dividers 1 to 3 and steps 2 to 4 green or gray
 * depending on whether the page index has passed them. On the last page, next calls
 * changeFragment, and the skip text calls it from any page; it stacks the device-binding screen
 * over this one. The back icon closes the whole host activity.
 */
package cn.lanberen.time.fragemnt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.base.BaseFragment;

/**
 * 功能：工程安装向导fragment
 */

public class TimeAddGuideFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {


    /**
     * Pager for the four guide pages. findView assigns it and initView gives it an adapter, so
     * findView must run first.
     */
    private ViewPager mViewPager;

    /**
     * Connector lines between the step markers. Divider N turns green once the page index exceeds
     * N minus one.
     */
    private View mDivider1, mDivider2, mDivider3;
    /**
     * Labels for steps 2 to 4. No field exists for step 1, so onPageSelected never recolors it.
     */
    private TextView mTvStep2, mTvStep3, mTvStep4;

    /**
     * Set in initView from the fragment context and reused by initItem for every page the adapter
     * creates.
     */
    private LayoutInflater mLayoutInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_add_manager_user, container, false);
        initAppBarLayout(view);
        findView(view);
        // initView sets the adapter on mViewPager, which findView assigns, so it must come after
        // findView.
        initView();
        return view;
    }

    private void findView(View view) {
        // The pager id comes from a different module's R class than the other views in this
        // layout.
        mViewPager = (ViewPager) view.findViewById(cn.lanberen.youzan.R.id.view_pager);

        mDivider1 = view.findViewById(R.id.divider_1);
        mTvStep2 = (TextView) view.findViewById(R.id.tv_step_2);
        mTvStep3 = (TextView) view.findViewById(R.id.tv_step_3);
        mTvStep4 = (TextView) view.findViewById(R.id.tv_step_4);

        mDivider2 = view.findViewById(R.id.divider_2);
        mDivider3 = view.findViewById(R.id.divider_3);

        // Registers this fragment so onPageSelected repaints the step markers on every page
        // change, whether from a swipe or from setCurrentItem.
        mViewPager.addOnPageChangeListener(this);
        view.findViewById(R.id.tv_next).setOnClickListener(this);

        // Back closes the host activity outright instead of popping a fragment.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaseActivity.finish();
            }
        });

    }

    private void initView() {
        setTitle(R.string.install_wizard);
        // The inherited mTextView1 becomes the skip button, and onClick matches its id and jumps
        // to binding.
        mTextView1.setText(R.string.skip);
        mIvPersonCenter.setVisibility(View.GONE);
        mTextView1.setOnClickListener(this);
        mIvMessage.setVisibility(View.GONE);
        mLayoutInflater = LayoutInflater.from(getContext());
        // Stateless adapter. initItem inflates each page fresh when the pager needs it, and
        // destroyItem removes it from the container when the pager drops it. The page view itself
        // is the key object compared in isViewFromObject.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Must stay equal to the number of cases in initItem and to the last-page bound of
                // 3 in onClick.
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = initItem(position);
                container.addView(view);
                return view;
            }
        });

    }

    /**
     * 每一个页面信息
     *
     */
    View initItem(int position) {
        // Maps page position 0 to 3 to its own step layout, and any other position returns null.
        // Layouts are inflated with no parent, and instantiateItem then adds them to the pager.
        View view = null;
        switch (position) {
            case 0:
                view = mLayoutInflater.inflate(R.layout.fragment_time_install_guide_step1, null);
                break;
            case 1:
                view = mLayoutInflater.inflate(R.layout.fragment_time_install_guide_step2, null);
                break;
            case 2:
                view = mLayoutInflater.inflate(R.layout.fragment_time_install_guide_step3, null);
                break;
            case 3:
                view = mLayoutInflater.inflate(R.layout.fragment_time_install_guide_step4, null);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            // Example: on page 1, next moves to page 2. On page 3, the last one, next calls
            // changeFragment instead.
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem < 3) {
                mViewPager.setCurrentItem(++currentItem);
            } else {
                changeFragment();
            }
        } else if (id == cn.lanberen.youzan.R.id.text_view1) {
            changeFragment();
        }
    }

    /**
     * Adds, rather than replaces, a new TimeBindDeviceFragment into fly_container and records it
     * on the back stack. The guide stays underneath, and Back returns to it.
     */
    public void changeFragment() {
        // 跳转到扫码绑定
        mBaseActivity.getSupportFragmentManager().beginTransaction().
                add(R.id.fly_container, TimeBindDeviceFragment.getInstance())
                .addToBackStack("TimeBindDeviceFragment")
                .commit();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each marker lights up once position passes its step. For position 1, divider 1 and step
        // 2 turn green with white text, while dividers 2 and 3 and steps 3 and 4 stay gray with
        // a6a6a6 text.
        mDivider1.setBackgroundResource(getDividerBackgroundResource(position > 0));

        mTvStep2.setBackgroundResource(getBackgroundResource(position > 0));
        mTvStep2.setTextColor(getTextColor(position > 0));

        mDivider2.setBackgroundResource(getDividerBackgroundResource(position > 1));

        mTvStep3.setBackgroundResource(getBackgroundResource(position > 1));
        mTvStep3.setTextColor(getTextColor(position > 1));

        mDivider3.setBackgroundResource(getDividerBackgroundResource(position > 2));

        mTvStep4.setBackgroundResource(getBackgroundResource(position > 2));
        mTvStep4.setTextColor(getTextColor(position > 2));

    }

    private int getTextColor(boolean isCheck) {
        // Selected steps get white text and the others get gray a6a6a6.
        return isCheck ? getContext().getResources().getColor(cn.lanberen.lib.R.color.white) : getContext().getResources().getColor(cn.lanberen.lib.R.color.color_a6a6a6);
    }

    private int getBackgroundResource(boolean isCheck) {
        // Checked steps use a filled green circle and the others a stroked outline.
        return isCheck ? cn.lanberen.youzan.R.drawable.green_circle : R.drawable.stroke;
    }

    private int getDividerBackgroundResource(boolean isCheck) {
        // Returns color resources, which setBackgroundResource paints as a flat color on each
        // divider.
        return isCheck ? cn.lanberen.lib.R.color.green_a6bd41 : cn.lanberen.lib.R.color.gray_ccc;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
