/*
 * Supplies three pages, each a MakerContentFragment built for its position.
 */
package cn.lanberen.smartcommunity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lanberen.smartcommunity.fragment.MakerContentFragment;

import java.util.List;

public class MarkFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The page count stays 3 whatever list is passed to the constructor, so positions run 0 to 2.
     */
    private int count = 3;

    public MarkFragmentPagerAdapter(FragmentManager fm, List<String> menus) {
        super(fm);

    }

    @Override
    public Fragment getItem(int position) {
        return MakerContentFragment.getInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
