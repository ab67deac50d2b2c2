package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import cn.lanberen.smartcommunity.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends CommunityTestBase {

    @Test
    public void homeTabShowsNeighbourhoodBannerAndMenus() {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) fragment(main, HomeFragment.class);
        await(() -> text(home.getView(), R.id.tv_title).contains("阳光花园"));
        assertEquals("深圳.阳光花园", text(home.getView(), R.id.tv_title));
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
    }
}
