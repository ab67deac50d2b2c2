/*
 * Pager adapter that, each time the pager asks for a page, removes any fragment already registered
 * under that page's tag and adds a freshly built one from getItem in one transaction. Because
 * getItemPosition returns POSITION_NONE, calling notifyDataSetChanged makes every page rebuild.
 * getFragment finds pages by the same tag.
 */
package cn.lanberen.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

/**
 * 自定义viewpager适配器
 *
 */

public abstract class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;

    public CustomFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.mFragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Tags join the container id and position after a fixed prefix; for example, id 10 and
        // position 2 give android:switcher:10:2.
        String fragmentTag = makeFragmentName(container.getId(), position);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
        //避免俩个fragment的tag一样，判断已经存在的fragment，手动删除
        if (fragment != null) {
            ft.remove(fragment);
        }

        fragment = getItem(position);
        ft.add(container.getId(), fragment ,  fragmentTag);
        // commitAllowingStateLoss does not throw when state has already been saved, but the change
        // may be lost on restore.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    /***
     * 使用后要刷新适配器才生效
     */
    @Override
    public int getItemPosition(Object object) {
       // Reporting no page as kept makes the pager destroy and re-instantiate all pages after
       // notifyDataSetChanged.
       return POSITION_NONE;
    }



    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }



    /**
     * Get the fragment at the specified position from FragmentPagerAdapter
     *
     * @param container ViewPager
     * @param position  Position of the Fragment to retrieve
     */
    public Fragment getFragment(ViewPager container, int position) {
        String fragmentTag = makeFragmentName(container.getId(), position);
        // Returns null when that position has not been instantiated in this container.
        Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
        return fragment;
    }

}
