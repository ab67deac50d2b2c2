/*
 * Tests for choosing, switching, joining and leaving neighbourhoods. They check the local user and
 * the home screen after a switch, and the location row of the city picker. They also check that
 * the picker removes its GPS listener when it is destroyed early. The longest test walks city,
 * district and neighbourhood pickers in turn. It then passes each picker's result back down the
 * stack with `returnResult`, in the reverse of the order the screens were opened. Location is
 * faked through the shadowed LocationManager, and permission through the shadowed application.
 * Positions and row counts depend on the user each test logs in as.
 */
package cn.lanberen.smartcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.lanberen.leancloud.entities.AVCustomUser;
import cn.lanberen.lib.adapter.BaseAdapter1;
import cn.lanberen.smartcommunity.activities.ChooseCityActivity;
import cn.lanberen.smartcommunity.activities.ChooseDistrictActivity;
import cn.lanberen.smartcommunity.activities.ChooseNeighborhoodActivity;
import cn.lanberen.smartcommunity.activities.NeighborhoodActivity;
import cn.lanberen.smartcommunity.activities.NeighborhoodDetailActivity;
import cn.lanberen.smartcommunity.entities.AVNeighborhood;
import cn.lanberen.smartcommunity.entities.CountryEntity;
import cn.lanberen.smartcommunity.fragment.GtsDialogFragment;
import cn.lanberen.smartcommunity.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeighborhoodTest extends CommunityTestBase {

    @Test
    public void changingTheCurrentNeighbourhoodRetitlesHome() {
        login(RESIDENT, PASSWORD);
        // The test builds MainActivity through an ActivityController instead of `startMain`. That
        // lets it pause and stop the home screen while another screen is in front, then restart it
        // afterwards.
        org.robolectric.android.controller.ActivityController<MainActivity> home =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        await(() -> main.getNeighborhood() != null);
        NeighborhoodActivity mine = fromProfile(main, R.id.rl_village_manger, NeighborhoodActivity.class);
        // Stops home the way the back stack would, so its later restart and resume rerun the
        // lifecycle steps that refresh the title.
        home.pause().stop();
        RecyclerView list = mine.findViewById(R.id.village_recycler);
        // This user has 3 neighbourhoods. `layout` must run before
        // `findViewHolderForAdapterPosition`, which returns null for rows that have not been laid
        // out.
        await(() -> count(list) == 3);
        layout(list);
        // Tapping the image area of row 1 makes that neighbourhood current. Both the server's
        // `_User.nhId` and the local user are expected to change.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.villag_img_relayout).performClick();
        await(() -> "5c0b00000000000000000002".equals(server.get("_User", "5c0a00000000000000000001").get("nhId").getAsString()));
        // the reply reaches the screen after the server changed: the local user follows it
        await(() -> "5c0b00000000000000000002".equals(AVCustomUser.getCustomUser().getNhId()));
        mine.finish();
        home.restart().start().resume();
        main.findViewById(R.id.tv_tab_home).performClick();
        await(() -> "海景苑".equals(main.getNeighborhood().getName()));
        // The title is the city and the name joined by a dot: "深圳" + "." + "海景苑".
        assertEquals("深圳.海景苑", text(fragment(main, HomeFragment.class).getView(), R.id.tv_title));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void locationRefusedThenRetriedFromTheFailureRow() {
        // No location permission is granted, so the first row of the city list has to be the
        // failure row.
        login("13900000002", PASSWORD);
        ChooseCityActivity city = start(ChooseCityActivity.class, new android.content.Intent(app, ChooseCityActivity.class));
        RecyclerView rows = city.findViewById(R.id.recycler_view);
        BaseAdapter1<CountryEntity> adapter = (BaseAdapter1<CountryEntity>) rows.getAdapter();
        // The test waits for 6 rows and for a first item with code -2, then checks that item's
        // name. The failure row is recognised by that code.
        await(() -> count(rows) == 6 && adapter.getItem(0).getCode() == -2);
        assertEquals("权限不足，获取定位信息失败", adapter.getItem(0).getName());

        // Grants permission, enables GPS and simulates a fix before tapping the failure row. That
        // way the retry finds a location at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(23.1310);
        far.setLongitude(113.3310);
        far.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(far);
        tapRow(rows, 0);
        await(() -> adapter.getItem(0).getCode() == 0);
        // The located neighbourhood replaces the failure row instead of being added. The count
        // stays at 6, whereas the join test below, with two nearby rows, has 7.
        assertEquals("天河小区", adapter.getItem(0).getName());
        assertEquals(6, count(rows));
    }

    @Test
    public void closingTheCityScreenBeforeItsFixLeavesNoLocationUpdates() {
        // No location is simulated here, so the screen is destroyed before any fix arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        org.robolectric.android.controller.ActivityController<ChooseCityActivity> city =
                org.robolectric.Robolectric.buildActivity(ChooseCityActivity.class).setup();
        // Setup registers exactly one GPS listener, and destroy must bring the count back to 0.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        city.pause().stop().destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void joinThroughCityDistrictAndNeighbourhoodThenQuit() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5410);
        here.setLongitude(113.9510);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is simulated before the main screen starts, so the city picker has nearby
        // results as soon as it opens.
        shadowOf(lm).simulateLocation(here);

        MainActivity main = startMain("13900000002");
        NeighborhoodActivity mine = fromProfile(main, R.id.rl_village_manger, NeighborhoodActivity.class);
        RecyclerView mineList = mine.findViewById(R.id.village_recycler);
        // A single row means this user has joined nothing yet; that row holds the add button
        // tapped at position 0.
        await(() -> count(mineList) == 1);
        layout(mineList);
        mineList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_village_layout).performClick();

        // the city list with the two nearby neighbourhoods above it
        ChooseCityActivity city = startNext(ChooseCityActivity.class, mine);
        RecyclerView cities = city.findViewById(R.id.recycler_view);
        BaseAdapter1<CountryEntity> cityAdapter = (BaseAdapter1<CountryEntity>) cities.getAdapter();
        // 7 rows in this order: two nearby neighbourhoods (rows 0 and 1, code 0), then a "热门城市"
        // header at row 2, then the cities, with "北京" at row 4.
        await(() -> count(cities) == 7);
        assertEquals("阳光花园", cityAdapter.getItem(0).getName());
        assertEquals(0, cityAdapter.getItem(1).getCode());
        assertEquals("热门城市", cityAdapter.getItem(2).getFirstLetter());
        assertEquals("北京", cityAdapter.getItem(4).getName());
        // The city row is looked up by name, not by position, so the test does not depend on how
        // the list is sorted.
        tapRow(cities, find(cityAdapter, c -> "深圳".equals(c.getName())));

        ChooseDistrictActivity district = startNext(ChooseDistrictActivity.class, city);
        RecyclerView districts = district.findViewById(R.id.recycler_view);
        await(() -> count(districts) == 2);
        tapRow(districts, find((BaseAdapter1<CountryEntity>) districts.getAdapter(), c -> "南山区".equals(c.getName())));

        ChooseNeighborhoodActivity pick = startNext(ChooseNeighborhoodActivity.class, district);
        RecyclerView nhs = pick.findViewById(R.id.recycler_view);
        await(() -> count(nhs) == 2);
        ((EditText) pick.findViewById(R.id.et_country)).setText("海景");
        // Typing filters 2 rows down to 1 with no wait, so the filter is expected to apply
        // synchronously.
        assertEquals(1, count(nhs));
        tapRow(nhs, 0);
        await(pick::isFinishing);
        // The picked neighbourhood comes back as a Parcelable extra named "neighborhood".
        AVNeighborhood joined = shadowOf(pick).getResultIntent().getParcelableExtra("neighborhood");
        assertEquals("海景苑", joined.getName());
        // Results are handed back from each screen to the one that opened it: pick to district,
        // district to city, city to mine. Each hop must be RESULT_OK.
        returnResult(pick, district);
        assertEquals(Activity.RESULT_OK, shadowOf(district).getResultCode());
        returnResult(district, city);
        returnResult(city, mine);

        // listed as the current one; its detail and quitting it
        await(() -> count(mineList) == 2);
        layout(mineList);
        mineList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.look_detail_layout).performClick();
        NeighborhoodDetailActivity detail = startNext(NeighborhoodDetailActivity.class, mine);
        await(() -> text(detail, R.id.tv_where_vName).equals("海景苑"));
        assertEquals("南山区海景路8号", text(detail, R.id.tv_villlage_detail));
        detail.findViewById(R.id.btnSubmit).performClick();
        idle();
        // GtsDialogFragment is looked up through the platform `getFragmentManager` under the tag
        // "dialog", not through the support manager.
        GtsDialogFragment confirm = (GtsDialogFragment) detail.getFragmentManager().findFragmentByTag("dialog");
        confirm.getView().findViewById(R.id.dialog_right_btn).performClick();
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        returnResult(detail, mine);
        await(() -> count(mineList) == 1);
        // After quitting, the server's `nhIds` for this user is an empty JSON array and the list
        // is back to its single row.
        assertEquals("[]", server.get("_User", "5c0a00000000000000000002").get("nhIds").toString());
    }
}
