/*
 * Checks MainActivity's home and maker tabs for the seed resident. On the home tab it checks the
 * title, the advert banner, and the three menu pages of the ViewPager. It also checks what each
 * kind of menu tap starts, and the customising page that adds stores to the user's menus. menu()
 * finds a page's list through the whereList argument of the LppStoreMenuFragment children, and
 * offered() counts the candidates the customising page should list from the server's Menu rows.
 * Started screens are checked through the intent captured by awaitStarted, and saved menus through
 * the server's _User row.
 */
package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.smartcommunity.activities.ComplaintAndRepairActivity;
import cn.lanberen.smartcommunity.activities.CustomLppStoreActivity;
import cn.lanberen.smartcommunity.adapter.LppStoreMenuAdapter;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.activities.GoodsListActivity;
import cn.lanberen.smartcommunity.activities.HomePropertyPayActivity;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;
import cn.lanberen.smartcommunity.fragment.HomeFragment;
import cn.lanberen.smartcommunity.fragment.MakerFragment;
import cn.lanberen.smartcommunity.fragment.MakerFragment1;
import cn.lanberen.time.activity.TimeMainActivity;
import cn.lanberen.usercenter.activities.WebActivity;
import cn.lanberen.smartcommunity.fragment.LppStoreMenuFragment;

import com.bigkoo.convenientbanner.ConvenientBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends CommunityTestBase {

    @Test
    public void homeTabShowsNeighbourhoodBannerAndMenus() {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) fragment(main, HomeFragment.class);
        // The title fills in asynchronously, as the city and the neighbourhood name joined by a
        // dot.
        await(() -> text(home.getView(), R.id.tv_title).contains("阳光花园"));
        assertEquals("深圳.阳光花园", text(home.getView(), R.id.tv_title));
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        // Three menu pages in the pager, and two banner items.
        assertEquals(3, pager.getAdapter().getCount());
        ConvenientBanner<?> banner = home.getView().findViewById(R.id.advert);
        assertEquals(2, banner.getViewPager().getAdapter().getCount());

        // 服务: 报修 opens the repair form for the neighbourhood with the user's room
        pager.setCurrentItem(2);
        // The page must be current and its transactions committed before its list can be laid out
        // and tapped.
        idle();
        // Row 1 of page 2 is the repair item; its intent carries activity_type 1 and a
        // neighbourhood holding the property phone and the user's room.
        tapRow(menu(home, 2), 1);
        Intent repair = awaitStarted(main);
        assertEquals(ComplaintAndRepairActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals(1, repair.getIntExtra("activity_type", -1));
        AVNeighborhood nh = repair.getParcelableExtra("neighborhood");
        assertEquals("0755-26000001", nh.getContactMobile());
        assertEquals("阳光花园1栋-101", nh.getRoomList().get(0).getText());

        // 内容: 更多 opens the customising page; adding a store there refreshes this page
        pager.setCurrentItem(1);
        idle();
        RecyclerView content = menu(home, 1);
        // Page 1 starts with three items, the last of them 更多.
        assertEquals(3, count(content));
        tapRow(content, 2);
        CustomLppStoreActivity custom = startNext(CustomLppStoreActivity.class, main);
        RecyclerView candidates = custom.findViewById(R.id.recycler_view_content);
        // The classify list is laid out before the candidates are awaited; the expected candidate
        // count comes from offered().
        layout(custom.findViewById(R.id.recycler_view_classify));
        await(() -> count(candidates) == offered());
        layout(candidates);
        candidates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_btn_add).performClick();
        // The home page's list grows to four, with the new store placed before 更多, while page 0
        // keeps its three items.
        await(() -> count(content) == 4);
        assertEquals("面包房", ((LppStoreMenuAdapter) content.getAdapter()).getItem(2).getName());
        assertEquals("更多", ((LppStoreMenuAdapter) content.getAdapter()).getItem(3).getName());
        assertEquals(3, count(menu(home, 0)));
    }

    @Test
    public void menuTapsReachEachKindOfTargetAndMakerTiles() {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) fragment(main, HomeFragment.class);
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        idle();
        RecyclerView wisdom = menu(home, 0);
        tapRow(wisdom, 0);
        // Rows 0 to 2 of page 0 start three kinds of target: an activity by class, the web page
        // activity with a link in its extras, and an intent named only by its data URI.
        assertEquals(TimeMainActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
        tapRow(wisdom, 1);
        Intent web = awaitStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains("http://web.community.example/smarthome"));
        tapRow(wisdom, 2);
        assertEquals("neighbourapp://home", awaitStarted(main).getDataString());

        tapRow(menu(home, 1), 0);
        Intent goods = awaitStarted(main);
        assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
        // A store item starts GoodsListActivity with the store as a parcelable extra, matched by
        // its id.
        assertEquals("5a1b2c3d4e5f60718293e002", ((LppStoreEntity) goods.getParcelableExtra("store")).getStoreId());

        pager.setCurrentItem(2);
        idle();
        tapRow(menu(home, 2), 4);
        Intent contact = awaitStarted(main);
        // Row 4 of page 2 starts an intent whose id extra is 49.
        assertEquals(49, contact.getIntExtra("id", 0));
        tapRow(menu(home, 2), 0);
        HomePropertyPayActivity pay = startNext(HomePropertyPayActivity.class, main);
        assertEquals("阳光花园1栋-101", text(pay, R.id.tv_location_content));
        // The pay screen shows the resident's room and the phone with its middle digits masked.
        assertEquals("139****0001", text(pay, R.id.tv_contact_phone));

        main.findViewById(R.id.tv_tab_maker).performClick();
        fragment(main, MakerFragment.class).getView().findViewById(R.id.rl_type_6).performClick();
        Intent tile = awaitStarted(main);
        assertEquals(3, tile.getIntExtra("type", 0));
        // The maker tile rl_type_6 starts an intent with type 3 and id 7.
        assertEquals(7, tile.getIntExtra("id", 0));

        // the advert opens the maker v2 page: three tabs over their lists; back returns to the tiles
        main.findViewById(R.id.iv_maker_advert).performClick();
        idle();
        View v2 = fragment(main, MakerFragment1.class).getView();
        TabLayout tabs = v2.findViewById(R.id.tab_layout);
        assertEquals("新奇", text(tabs.getTabAt(1).getCustomView(), R.id.tv_title));
        ViewPager pages = v2.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // The first page's list has two rows; it is reached as child 0 of the pager.
        assertEquals(2, count((RecyclerView) pages.getChildAt(0)));
        // Back pops MakerFragment1, so the tiles are visible again and the fragment is gone from
        // the manager.
        main.onBackPressed();
        assertTrue(fragment(main, MakerFragment.class).isVisible());
        assertEquals(null, fragment(main, MakerFragment1.class));
    }

    @Test
    public void customisingAddsUpToSevenAndSavesTheOrder() {
        MainActivity main = startMain();
        HomeFragment home = (HomeFragment) fragment(main, HomeFragment.class);
        ViewPager pager = home.getView().findViewById(R.id.view_pager);
        await(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        idle();
        tapRow(menu(home, 1), 2);
        CustomLppStoreActivity custom = startNext(CustomLppStoreActivity.class, main);
        RecyclerView candidates = custom.findViewById(R.id.recycler_view_content);
        layout(custom.findViewById(R.id.recycler_view_classify));
        await(() -> count(candidates) == offered());
        // The user starts with two chosen menus; each add at candidate row 0 raises the count by
        // one, so five passes reach 3, 4, 5, 6 and 7.
        for (int chosen = 3; chosen <= 7; chosen++) {
            layout(candidates);
            candidates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_btn_add).performClick();
            final int expected = chosen;
            await(() -> count(custom.findViewById(R.id.recycler_view)) == expected);
        }
        layout(candidates);
        // An eighth add is refused with a toast, and the server still holds 7 menus.
        candidates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_btn_add).performClick();
        assertEquals("最多添加7个哦", ShadowToast.getTextOfLatestToast());
        assertEquals(7, server.get("_User", "5c0a00000000000000000001").getAsJsonArray("myMenus").size());

        // sort mode and save: the page shows the saved list with 更多 after it
        custom.findViewById(R.id.tv_edit).performClick();
        assertEquals(custom.getString(R.string.complete), text(custom, R.id.tv_edit));
        // (the drag's move, as SimpleMoveCallback hands it to the adapter)
        ((cn.lanberen.lib.adapter.BaseAdapter1<?>) ((RecyclerView) custom.findViewById(R.id.recycler_view)).getAdapter()).onItemMove(0, 1);
        // The second tap leaves sort mode and saves; the label returns to the edit string.
        custom.findViewById(R.id.tv_edit).performClick();
        await(() -> custom.getString(R.string.edit).equals(text(custom, R.id.tv_edit)));
        // The home page now lists 8 items: the 7 saved menus plus 更多.
        assertEquals(8, count(menu(home, 1)));
        // The first 10 characters of the saved JSON array show s2 before s1, the swapped order.
        assertEquals("[\"s2\",\"s1\"", server.get("_User", "5c0a00000000000000000001").get("myMenus").toString().substring(0, 10));
        assertEquals("外卖", ((LppStoreMenuAdapter) menu(home, 1).getAdapter()).getItem(0).getName());
    }

    private static RecyclerView menu(HomeFragment home, int page) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // The whereList argument identifies which pager page a menu fragment serves.
            if (f instanceof LppStoreMenuFragment && f.getArguments().getInt("whereList") == page) {
                // Each menu fragment's root view is its RecyclerView.
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** What 全部 offers on the customising page: every level-3 menu of the server but the two on the page. */
    private int offered() {
        // Every level-3 Menu row on the server counts, minus the two already on the page.
        return server.find("Menu", m -> m.has("level") && m.get("level").getAsInt() == 3).size() - 2;
    }
}
