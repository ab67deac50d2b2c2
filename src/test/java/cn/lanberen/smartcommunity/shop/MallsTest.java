package cn.lanberen.smartcommunity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.FavouriteActivity;
import cn.lanberen.smartcommunity.activities.GoodsListActivity;
import cn.lanberen.youzan.fragment.MallsFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MallsTest extends ShopTestBase {

    /** The malls tab opens the shop's web page for the signed-in user; back goes back in the web first, then leaves. */
    @Test
    public void mallsTabAndBack() {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        main.findViewById(R.id.tv_tab_mall).performClick();
        MallsFragment2 mall = (MallsFragment2) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof cn.lanberen.youzan.fragment.MallsFragment).findFirst().get()
                .getFragmentManager().getFragments().stream().filter(f -> f instanceof MallsFragment2).findFirst().get();
        WebView web = findWeb(mall.getView());
        await(() -> MallsFragment2.URL.equals(shadowOf(web).getLastLoadedUrl()));
        // the history a web view keeps of these two pages
        shadowOf(web).pushEntryToHistory(MallsFragment2.URL);
        mall.openWebView("https://wap.koudaitong.com/v2/goods/1");
        shadowOf(web).pushEntryToHistory("https://wap.koudaitong.com/v2/goods/1");
        // a page inside the mall: back goes back in the web
        main.onBackPressed();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // the mall's home page: back leaves (pressed twice, as the app asks)
        mall.openWebView(null);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    static WebView findWeb(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView web = findWeb(group.getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /** Favourites from the goods browser's "more" menu: the screen says it is still being made. */
    @Test
    public void favourites() {
        GoodsListActivity browser = start(GoodsListActivity.class, new Intent(app, GoodsListActivity.class).putExtra("store_id", CONVENIENCE));
        browser.findViewById(R.id.iv_person_center).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lly_favourite).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(FavouriteActivity.class.getName(), intent.getComponent().getClassName());
        start(FavouriteActivity.class, intent);
        assertEquals(app.getString(R.string.wait_developing), ShadowToast.getTextOfLatestToast());
    }
}
