/*
 * Walks the goods screens on the ShopTestBase server: the category browser from the home tab, a
 * home menu opening one store's goods, the newer and older goods detail screens with their stock
 * caps, and the takeaway list with its delivery rooms. Each test starts its screen either from a
 * captured intent (awaitStarted, tapHomeMenu) or directly with extras. It waits for rows with
 * awaitRows and ends by reading the intent the screen starts next.
 */
package cn.lanberen.smartcommunity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import cn.lanberen.smartcommunity.MainActivity;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.GoodsActivity;
import cn.lanberen.smartcommunity.activities.GoodsDetailActivity;
import cn.lanberen.smartcommunity.activities.GoodsList1Activity;
import cn.lanberen.smartcommunity.activities.GoodsListActivity;
import cn.lanberen.smartcommunity.activities.OrderConfirmActivity;
import cn.lanberen.smartcommunity.entities.AVGoods;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends ShopTestBase {

    /** The home tab's property goods: the neighbourhood store's first-level categories, the second level (全部 first), goods, a goods' detail. */
    @Test
    public void storeGoodsBrowser() {
        // iv_maker on the home tab starts the browser. Its first level has two categories, and the
        // default selection shows 2 second-level rows and 1 goods.
        MainActivity main = startHome();
        main.findViewById(R.id.iv_maker).performClick();
        GoodsListActivity browser = start(GoodsListActivity.class, awaitStarted(main));
        RecyclerView first = awaitRows(browser, R.id.rv_category, 2);
        awaitRows(browser, R.id.rv_category2, 2);
        awaitRows(browser, R.id.rv_goods, 1);
        // Choosing the second first-level category gives 3 second-level rows, with 全部 listing 2
        // goods. Picking row 2 narrows the list to 1 goods, whose detail intent carries its
        // objectId and the CONVENIENCE store.
        row(first, 1).performClick();
        RecyclerView second = awaitRows(browser, R.id.rv_category2, 3);
        awaitRows(browser, R.id.rv_goods, 2);
        row(second, 2).performClick();
        RecyclerView goods = awaitRows(browser, R.id.rv_goods, 1);
        row(goods, 0).performClick();
        Intent detail = awaitStarted(browser);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5a1b2c3d4e5f607182930a07", detail.getStringExtra("objectId"));
        assertEquals(CONVENIENCE, detail.getStringExtra("store"));
    }

    /** A default home menu (生鲜超市) opens its store's goods: 鲜果园's category, its two kinds, all its fruit. */
    @Test
    public void homeMenuOpensStoreGoods() {
        // The 生鲜超市 menu must land on its store's title with one first-level category, three
        // second-level rows (全部 and two kinds) and two goods, 苹果 first.
        GoodsListActivity browser = start(GoodsListActivity.class, tapHomeMenu(startHome(), "生鲜超市"));
        await(() -> "鲜果园".equals(text(browser, R.id.tv_title)));
        awaitRows(browser, R.id.rv_category, 1);
        awaitRows(browser, R.id.rv_category2, 3);
        RecyclerView goods = awaitRows(browser, R.id.rv_goods, 2);
        assertEquals("苹果", text(row(goods, 0), R.id.tv_name));
    }

    /** The size popup caps the count at the size's stock; the cart takes no more than the stock; buying passes only the size chosen, the popup keeps all. */
    @Test
    public void goodsDetailSizePopupAndStock() {
        GoodsDetailActivity detail = start(GoodsDetailActivity.class,
                new Intent(app, GoodsDetailActivity.class).putExtra("objectId", RICE).putExtra("store", SNACK_BAR));
        await(() -> text(detail, R.id.tv_good_price).contains("18.0"));
        // The first btn_add opens the size popup. layout is needed so the popup's RecyclerView
        // binds its two size rows.
        detail.findViewById(R.id.btn_add).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        layout(content);
        RecyclerView sizes = content.findViewById(R.id.recycler_view);
        assertEquals(2, sizes.getAdapter().getItemCount());
        // Five taps on the popup's add stop at 3, the stock of the size selected. The second
        // btn_add then stores a Trolley line of 小份 × 3.
        for (int i = 0; i < 5; i++) {
            content.findViewById(R.id.btn_add).performClick();
        }
        assertEquals("3", text(content, R.id.tv_count));
        detail.findViewById(R.id.btn_add).performClick();
        await(() -> !server.find("Trolley", null).isEmpty());
        JsonObject line = server.find("Trolley", null).get(0);
        assertEquals("小份", line.get("size").getAsString());
        assertEquals(3, line.get("quantity").getAsInt());

        // 3 in the cart already: one more is over the stock
        ShadowToast.reset();
        detail.findViewById(R.id.lly_goods_size).performClick();
        content.findViewById(R.id.btn_remove).performClick();
        content.findViewById(R.id.btn_remove).performClick();
        detail.findViewById(R.id.btn_add).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("库存不足(1)", ShadowToast.getTextOfLatestToast());
        assertEquals(3, line.get("quantity").getAsInt());

        // Choosing 大份 and adding once gives a count of 2. btn_buy passes goods whose standard list
        // holds only 大份, yet reopening the popup afterwards must still show both sizes.
        row(sizes, 1).performClick();
        content.findViewById(R.id.btn_add).performClick();
        detail.findViewById(R.id.btn_buy).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), buy.getComponent().getClassName());
        AVGoods goods = buy.getParcelableExtra("goods");
        assertEquals(1, goods.getStandardObj().size());
        assertEquals("大份", goods.getStandardObj().get(0).getName());
        assertEquals(2, buy.getIntExtra("quantity", 0));
        // back from the order screen, the popup still offers both sizes
        detail.findViewById(R.id.lly_goods_size).performClick();
        assertEquals(2, sizes.getAdapter().getItemCount());
    }

    /** The older detail screen: the count stops at the stock, buy passes goods and count on. */
    @Test
    public void oldGoodsDetail() {
        // Egg rice shows 8 in stock, so ten taps on tv_add leave the count at 8, and btn_buy
        // passes quantity 8 with that goods' id.
        GoodsActivity detail = start(GoodsActivity.class, new Intent(app, GoodsActivity.class).putExtra("objectId", EGG_RICE));
        await(() -> "番茄炒蛋饭".equals(text(detail, R.id.tv_name)));
        assertEquals("8份", text(detail, R.id.tv_stock_num));
        for (int i = 0; i < 10; i++) {
            detail.findViewById(R.id.tv_add).performClick();
        }
        assertEquals("8", text(detail, R.id.tv_count));
        detail.findViewById(R.id.btn_buy).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(8, buy.getIntExtra("quantity", 0));
        assertEquals(EGG_RICE, ((AVGoods) buy.getParcelableExtra("goods")).getId());
    }

    /** Takeaway from the home menu 外卖: the user's rooms to deliver to, counts and the total, settlement with the goods chosen. */
    @Test
    public void takeawayRoomsAndTotal() {
        // Settling with nothing chosen toasts 请选择商品. Before row 1 of the ChooseAddress fragment
        // can change the delivery room, the looper is idled so the fragment attaches and it is
        // laid out so its rows exist.
        GoodsList1Activity takeaway = start(GoodsList1Activity.class, tapHomeMenu(startHome(), "外卖"));
        assertEquals("幸福小区3幢-2单元501", text(takeaway, R.id.tv_location_content));
        takeaway.findViewById(R.id.btn_settlement).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        takeaway.findViewById(R.id.tv_location_content).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View picker = takeaway.getSupportFragmentManager().findFragmentByTag("ChooseAddress").getView();
        layout(picker);
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        assertEquals("幸福小区5幢-1单元302", text(takeaway, R.id.tv_location_content));

        RecyclerView goods = awaitRows(takeaway, R.id.recycler_view, 3);
        // Two of row 0 and one of row 2 come to ￥39.0, and settlement passes the two distinct
        // goods as goods_list with fromGoods true.
        row(goods, 0).findViewById(R.id.iv_add).performClick();
        row(goods, 0).findViewById(R.id.iv_add).performClick();
        row(goods, 2).findViewById(R.id.iv_add).performClick();
        assertEquals("￥39.0", text(takeaway, R.id.tv_amount));
        takeaway.findViewById(R.id.btn_settlement).performClick();
        Intent settle = shadowOf(takeaway).getNextStartedActivity();
        List<AVGoods> chosen = settle.getParcelableArrayListExtra("goods_list");
        assertEquals(2, chosen.size());
        assertTrue(settle.getBooleanExtra("fromGoods", false));
    }
}
