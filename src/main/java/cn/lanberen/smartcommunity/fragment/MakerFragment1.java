/*
 * Shows the maker page with an advert image and three tabs (推荐, 新奇, 同城) over a FullyViewPager
 * whose pages come from MarkFragmentPagerAdapter. initView builds the pager from the title list,
 * links the TabLayout to it, then replaces every tab with a custom view whose underline is sized
 * to the title text. getData asks HomeController for the user's menu and adds the returned service
 * menus to mLppStoreMenuAdapter.
 */
package cn.lanberen.smartcommunity.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanberen.leancloud.entities.AVBaseInfo;
import cn.lanberen.leancloud.utils.LeanCloudUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.adapter.LppStoreMenuAdapter;
import cn.lanberen.smartcommunity.adapter.MarkFragmentPagerAdapter;
import cn.lanberen.smartcommunity.base.BaseFragment;
import cn.lanberen.smartcommunity.controller.HomeController;
import cn.lanberen.smartcommunity.entities.AVMenu;
import cn.lanberen.smartcommunity.widget.FullyViewPager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.util.ArrayList;

public class MakerFragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * Created empty in initView; within this class only getData adds items to it.
     */
    private LppStoreMenuAdapter mLppStoreMenuAdapter;
    private TabLayout mTabLayout;
    private FullyViewPager mViewPager;
    private ImageView mIvAdvert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maker2, null);
        initAppBarLayout(view);
        findView(view);
        initView(view);
        setEvent();
        return view;
    }

    private void findView(View view) {
        mViewPager = (FullyViewPager) view.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mIvAdvert = (ImageView) view.findViewById(R.id.iv_maker_advert);

    }

    private void initView(View view) {
        setTitle(R.string.maker);
        mIvBack.setVisibility(View.GONE);
        mIvMessage.setVisibility(View.GONE);

        // Both images are set as view backgrounds through ViewUtils rather than as image sources.
        ViewUtils.setBackgroundResource(mIvPersonCenter, R.mipmap.icon_bulb_head);
        ViewUtils.setBackgroundResource(mIvAdvert, R.mipmap.maker_advert);

        ArrayList<String> content = new ArrayList<>();
        content.add("推荐");
        content.add("新奇");
        content.add("同城");

        mLppStoreMenuAdapter = new LppStoreMenuAdapter(getContext(), new ArrayList<>());
        // The pager's titles come from this list, while buildTabView hard-codes the same three
        // titles by position, so the two must change together.
        mViewPager.setAdapter(new MarkFragmentPagerAdapter(getChildFragmentManager(),content));
        mViewPager.setCurrentItem(0);
        // setupWithViewPager creates the tabs from the adapter, so the custom views below must be
        // applied after this call.
        mTabLayout.setupWithViewPager(mViewPager);

        // Read after setCurrentItem(0) and the setup, so the loop marks as selected only the tab
        // at the pager's current item.
        int position = mTabLayout.getSelectedTabPosition();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setCustomView(buildTabView(i, position == i));
        }
    }

    private void setEvent() {

    }

    private View buildTabView(int position, boolean isSelected) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_marker_tab_menu, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        View divider = view.findViewById(R.id.divider);
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_39px));
        // Positions 0 and 1 get their own titles; any other position falls through to 同城.
        if (position==0){
            textView.setText("推荐");
        }else if (position==1){
            textView.setText("新奇");
        }else {
            textView.setText("同城");
        }
        // 下划线宽度与标题文字宽度一致
        float v = paint.measureText(textView.getText().toString());
       // The width comes from a fresh Paint with only its text size set to font_size_39px; for
       // example, a measured 78.6 px is cast down to 78, which becomes the divider's width.
       ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        layoutParams.width = (int) v;
        divider.setLayoutParams(layoutParams);
        // setSelected on the root view also passes the selected state to its child views.
        view.setSelected(isSelected);
        return view;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * A null response or a failed flag hands the response and exception to
     * LeanCloudUtils.showToast and stops. Otherwise a non-null result's service menus go to
     * addAll, and nothing clears the adapter first, so each call adds them again.
     */
    public void getData(){
        HomeController controller = new HomeController();
        controller.getMyMenuList(new FunctionCallback<AVBaseInfo<AVMenu>>() {
            @Override

            public void done(AVBaseInfo<AVMenu> object, AVException e) {
                if (object == null || !object.isSuccess()) {
                    LeanCloudUtils.showToast(getContext(), object, e);
                    return;
                }
                AVMenu result = object.getResult();
                if (result != null) {
                    if (result.getServiceMenus() != null) {
                        mLppStoreMenuAdapter.addAll(result.getServiceMenus());
                    }
                }
            }

        });
    }

}
