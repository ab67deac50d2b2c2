package cn.lanberen.smartcommunity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.MerchantActivity;
import cn.lanberen.smartcommunity.activities.MerchantCategoryActivity;
import cn.lanberen.smartcommunity.activities.MerchantListActivity;
import cn.lanberen.smartcommunity.activities.MerchantLocationActivity;
import cn.lanberen.smartcommunity.activities.MerchantSettledActivity;
import cn.lanberen.usercenter.utils.ImageLoader1;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends ShopTestBase {

    /** Home menu 美食 -> its category (a location fix saved) -> the stores of 快餐 -> a store's page with grouped goods. */
    @Test
    public void categoryListToMerchantPage() {
        locateAtConvenienceStore();
        Intent toList = category(0);
        assertEquals(FAST_FOOD, toList.getStringExtra("store_type"));
        assertEquals(30.275, toList.getDoubleExtra("center_x", 0), 1e-6);

        MerchantListActivity merchants = start(MerchantListActivity.class, toList);
        RecyclerView list = awaitRows(merchants, R.id.recycler_view, 2);
        row(list, 0).performClick();
        Intent toPage = awaitStarted(merchants);
        assertEquals(SNACK_BAR, toPage.getStringExtra("merchant"));

        MerchantActivity page = start(MerchantActivity.class, toPage);
        await(() -> "好味快餐".equals(text(page, R.id.tv_goods_name)));
        // goods by group: 招牌 (2) and 饮品 (1)
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        page.findViewById(R.id.iv_phone_call).performClick();
        confirmDialog(page, "call_phone_fragment");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880001", dial.getDataString());

        // one size popup serves each goods of the page: it names the goods tapped, and adds that one
        RecyclerView groups = page.findViewById(R.id.recycler_view);
        RecyclerView signature = row(groups, 0).findViewById(R.id.recycler_view);
        row(signature, 0).findViewById(R.id.iv_add_goods).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("宫保鸡丁饭", text(popup, R.id.tv_goods_name));
        popup.findViewById(R.id.iv_exit_right).performClick();
        row(signature, 1).findViewById(R.id.iv_add_goods).performClick();
        assertEquals("番茄炒蛋饭", text(popup, R.id.tv_goods_name));
        page.findViewById(R.id.btn_add).performClick();
        await(() -> !server.find("Trolley", t -> EGG_RICE.equals(t.get("goodId").getAsString())).isEmpty());
    }

    /** From the home tab's menu 美食, the intent its categories screen starts for the category at that row. */
    private Intent category(int position) {
        MerchantCategoryActivity categories = start(MerchantCategoryActivity.class, tapHomeMenu(startHome(), "美食"));
        // 快餐, 水果 and 甜品
        RecyclerView list = awaitRows(categories, R.id.recycler_view, 3);
        row(list, position).performClick();
        return awaitStarted(categories);
    }

    /** The user stands at the 邻里便利店 (30.275, 120.145), location permission granted. */
    private void locateAtConvenienceStore() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.275);
        here.setLongitude(120.145);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
    }

    /**
     * 快餐 stores on the map (from the list's map button): a marker and a page for each of the two; a tap
     * on a marker turns the pager to its store, turning the pager moves the map to the page's marker.
     */
    @Test
    public void merchantMapMarkersFollowPager() throws Exception {
        locateAtConvenienceStore();
        // the stores' logos, as their image host would serve them (this machine reaches none)
        ImageLoader1.getInstance().init(app);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        for (String store : new String[]{SNACK_BAR, CONVENIENCE}) {
            ImageLoader.getInstance().getDiskCache().save(data("Store", store).get("logo").getAsString(),
                    new ByteArrayInputStream(png.toByteArray()), null);
        }
        MerchantListActivity merchants = start(MerchantListActivity.class, category(0));
        await(() -> merchants.findViewById(R.id.iv_person_center).getVisibility() == View.VISIBLE);
        merchants.findViewById(R.id.iv_person_center).performClick();
        MerchantLocationActivity map = start(MerchantLocationActivity.class, awaitStarted(merchants));
        ViewPager pager = map.findViewById(R.id.view_pager);
        MapView mapView = map.findViewById(R.id.map_view);
        AMap aMap = mapView.getMap();
        await(() -> pager.getAdapter().getCount() == 2);
        // the first store's marker is checked and the map fits it and the user
        await(() -> aMap.getCameraPosition().target.latitude > 30.276);
        // back to the user at zoom 16, where the 邻里便利店's marker is, and tap it (once its marker is in)
        await(() -> {
            map.findViewById(R.id.iv_location).performClick();
            tap(mapView);
            return pager.getCurrentItem() == 1;
        });
        assertEquals(16, aMap.getCameraPosition().zoom, 1e-6);
        map.findViewById(R.id.zoomIn).performClick();
        assertEquals(17, aMap.getCameraPosition().zoom, 1e-6);
        pager.setCurrentItem(0);
        assertEquals(30.28, aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(120.15, aMap.getCameraPosition().target.longitude, 1e-6);
        // a tap on the marker of the page shown leaves the pager there, and the next page still moves the map
        tap(mapView);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(30.275, aMap.getCameraPosition().target.latitude, 1e-6);
    }

    private static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The category popup's 全部/全部 lists every store, in pages of 10: load-more stays on while rows are missing. */
    @Test
    public void merchantListAllStoresInPages() {
        MerchantListActivity merchants = start(MerchantListActivity.class, category(0));
        awaitRows(merchants, R.id.recycler_view, 2);
        row((RecyclerView) merchants.findViewById(R.id.tab_layout), 0).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView left = popup.findViewById(R.id.left_recycler_view);
        RecyclerView right = popup.findViewById(R.id.right_recycler_view);
        await(() -> left.getAdapter().getItemCount() > 0);
        // 全部 on the left (laid out again: its row, bound as selected, fills the right), then 全部 on the right
        row(left, 0).performClick();
        row(left, 0);
        await(() -> right.getAdapter().getItemCount() == 1);
        row(right, 0).performClick();
        awaitRows(merchants, R.id.recycler_view, 10);
        assertEquals("全部", text(merchants, R.id.tv_title));
        SwipyRefreshLayout refresh = merchants.findViewById(R.id.refresh_layout);
        assertEquals(SwipyRefreshLayoutDirection.BOTH, refresh.getDirection());
        merchants.getData();
        awaitRows(merchants, R.id.recycler_view, server.find("Store", null).size());
        assertEquals(SwipyRefreshLayoutDirection.TOP, refresh.getDirection());
    }

    /** The sort popup: 离我最近 lists the store nearest the user first, 推荐排序 goes back to the stores' order. */
    @Test
    public void merchantListSortPopup() {
        locateAtConvenienceStore();
        MerchantListActivity merchants = start(MerchantListActivity.class, category(0));
        RecyclerView list = awaitRows(merchants, R.id.recycler_view, 2);
        assertEquals("好味快餐", text(row(list, 0), R.id.tv_goods_name));
        row((RecyclerView) merchants.findViewById(R.id.tab_layout), 1).performClick();
        RecyclerView sorts = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        row(sorts, 1).performClick();
        await(() -> list.getAdapter().getItemCount() == 2 && "邻里便利店".equals(text(row(list, 0), R.id.tv_goods_name)));
        row((RecyclerView) merchants.findViewById(R.id.tab_layout), 1).performClick();
        row(sorts, 0).performClick();
        await(() -> list.getAdapter().getItemCount() == 2 && "好味快餐".equals(text(row(list, 0), R.id.tv_goods_name)));
    }

    /**
     * A category with no store yet (甜品) offers to join; settling as a merchant there: the form's checks,
     * the store type chosen, the success dialog closing the page.
     */
    @Test
    public void emptyCategoryOffersToSettle() {
        MerchantListActivity none = start(MerchantListActivity.class, category(2));
        await(() -> none.findViewById(R.id.btn_existed_merchant) != null);
        none.findViewById(R.id.btn_existed_merchant).performClick();
        MerchantSettledActivity settle = start(MerchantSettledActivity.class, awaitStarted(none));
        await(() -> settle.findViewById(R.id.btn_local).isSelected());
        type(settle, R.id.et_name, "王五");
        type(settle, R.id.et_phone, "1380000");
        type(settle, R.id.et_merchant_name, "王五甜品店");
        type(settle, R.id.et_merchant_address, "文三路1号");
        settle.findViewById(R.id.btn_orchard).performClick();
        settle.findViewById(R.id.btnSubmit).performClick();
        assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
        type(settle, R.id.et_phone, "13900000009");
        settle.findViewById(R.id.btnSubmit).performClick();
        confirmDialog(settle, "applyStoreEnter");
        assertTrue(settle.isFinishing());
        List<JsonObject> applies = server.find("StoreApply", null);
        assertEquals(1, applies.size());
        assertEquals("5a1b2c3d4e5f60718293ab02", applies.get(0).get("storeType").getAsString());
        assertEquals(USER_ID, applies.get(0).get("user").getAsString());
    }
}
