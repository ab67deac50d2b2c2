package cn.lanberen.smartcommunity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.MerchantActivity;
import cn.lanberen.smartcommunity.activities.MerchantCategoryActivity;
import cn.lanberen.smartcommunity.activities.MerchantListActivity;
import cn.lanberen.smartcommunity.entities.LppStoreEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends ShopTestBase {

    /** Home menu 美食 -> its categories (a location fix saved) -> 快餐 stores -> a store's page with grouped goods. */
    @Test
    public void categoryListToMerchantPage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.275);
        here.setLongitude(120.145);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);

        LppStoreEntity food = new LppStoreEntity();
        food.setId(FOOD_MENU);
        food.setName("美食");
        Intent intent = new Intent(app, MerchantCategoryActivity.class);
        intent.putExtra("store", food);
        intent.putExtra("type", 3);
        MerchantCategoryActivity categories = start(MerchantCategoryActivity.class, intent);
        RecyclerView list = awaitRows(categories, R.id.recycler_view, 2);
        list.getChildAt(0).performClick();
        Intent toList = awaitStarted(categories);
        assertEquals(FAST_FOOD, toList.getStringExtra("store_type"));
        assertEquals(30.275, toList.getDoubleExtra("center_x", 0), 1e-6);

        MerchantListActivity merchants = start(MerchantListActivity.class, toList);
        list = awaitRows(merchants, R.id.recycler_view, 2);
        list.getChildAt(0).performClick();
        Intent toPage = awaitStarted(merchants);
        assertEquals(SNACK_BAR, toPage.getStringExtra("merchant"));

        MerchantActivity page = start(MerchantActivity.class, toPage);
        await(() -> "好味快餐".equals(((TextView) page.findViewById(R.id.tv_goods_name)).getText().toString()));
    }
}
