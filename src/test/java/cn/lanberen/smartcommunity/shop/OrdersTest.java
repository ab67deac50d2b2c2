/*
 * Exercises the order list and order detail screens over unpaid orders made by copying a fixed
 * ShopOrder record. unpaid builds those records, and tabList switches OrderListActivity's tab and
 * returns the visible fragment's view. The tests act on rows through ShopTestBase helpers, then
 * check the server's stored records. Asserted statuses are 1 for unpaid, 4 after receipt is
 * confirmed, and 8 after cancelling.
 */
package cn.lanberen.smartcommunity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.OrderDetailsActivity;
import cn.lanberen.smartcommunity.activities.OrderDetailsActivity1;
import cn.lanberen.smartcommunity.activities.OrderListActivity;
import cn.lanberen.smartcommunity.activities.PayActivity;
import cn.lanberen.smartcommunity.activities.ShopCartActivity;
import cn.lanberen.smartcommunity.entities.AVGmOrderItem;
import cn.lanberen.smartcommunity.fragment.OrderFragment;

import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends ShopTestBase {

    /** An unpaid order of 2 packs of tissue (the stock already taken), to pay within 9.5 minutes. */
    JsonObject unpaid(long created) {
        // deepCopy leaves the fixed record in the store untouched. Removing objectId keeps the
        // copy from carrying the fixed record's id.
        JsonObject order = data("ShopOrder", "5a1b2c3d4e5f60718293ad03").deepCopy();
        order.remove("objectId");
        order.addProperty("status", 1);
        order.addProperty("created", created);
        // expireTime is in epoch seconds: now/1000 + 570 s is 9 min 30 s ahead, so a countdown
        // read soon after shows 9 whole minutes.
        order.addProperty("expireTime", System.currentTimeMillis() / 1000 + 570);
        // Only the first item's quantity is set to 2. The 25.0 total is 2 × 12.5, the goods price
        // noted in oldOrderDetailAndPayScreen.
        order.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("quantity", 2);
        order.addProperty("orderTotal", 25.0);
        // Returns the stored object itself, so tests can read status changes on it without
        // fetching again.
        return server.create("ShopOrder", order);
    }

    /**
     * Tab indices as used here: 0 is all orders, 1 unpaid, 3 delivered. Idling the main looper
     * lets the switch commit its fragment before the search. The first visible fragment wins; if
     * none is visible, an AssertionError is thrown.
     */
    static View tabList(OrderListActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** My orders: the first page of all orders (load-more on), a status tab, confirming receipt from it, paying from the list. */
    @Test
    public void orderListPagesTabsAndPay() {
        for (int i = 0; i < 9; i++) {
            // created rises with i, so the last order made is the newest, which the test then
            // expects as row 0.
            unpaid(1765000000000L + i);
        }
        OrderListActivity orders = start(OrderListActivity.class, new Intent(app, OrderListActivity.class));
        View all = tabList(orders, 0);
        RecyclerView list = all.findViewById(R.id.recycler_view);
        // Waits until 10 rows have been loaded into the all-orders list.
        await(() -> list.getAdapter().getItemCount() == 10);
        // Direction BOTH lets the layout fire load-more from the bottom as well as refresh from
        // the top.
        assertEquals(SwipyRefreshLayoutDirection.BOTH, ((SwipyRefreshLayout) all.findViewById(R.id.refresh_layout)).getDirection());

        // pay the newest (unpaid) order: the Ping++ stand-in answers cancelled, the order stays unpaid
        row(list, 0).findViewById(R.id.button).performClick();
        // The row's button opens a PopupWindow of channels, reached through the application's
        // shadow.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rly_alipay).performClick();
        await(() -> shadowOf(orders).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payment = shadowOf(orders).getNextStartedActivityForResult();
        // The real PaymentActivity builds its own result from the intent. Delivering that result
        // to the list gives a cancelled payment.
        Activity ping = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
        shadowOf(orders).receiveResult(payment.intent, Activity.RESULT_OK, shadowOf(ping).getResultIntent());
        assertEquals("取消付款", ShadowToast.getTextOfLatestToast());
        // All 9 created orders stay at status 1.
        assertEquals(9, server.find("ShopOrder", o -> o.get("status").getAsInt() == 1).size());

        View delivered = tabList(orders, 3);
        RecyclerView deliveredList = delivered.findViewById(R.id.recycler_view);
        // Right after the switch the delivered tab may have no adapter yet, hence the null check.
        // DELIVERED_ORDER is expected as its only row.
        await(() -> deliveredList.getAdapter() != null && deliveredList.getAdapter().getItemCount() == 1);
        // On this tab tv_pay confirms receipt. The row then leaves the tab and the order's status
        // becomes 4.
        row(deliveredList, 0).findViewById(R.id.tv_pay).performClick();
        await(() -> deliveredList.getAdapter().getItemCount() == 0);
        assertEquals(4, data("ShopOrder", DELIVERED_ORDER).get("status").getAsInt());
    }

    /** Order detail: the pay countdown, cancel (stock back), then buy again and delete; confirming receipt of a delivered one. */
    @Test
    public void orderDetailActions() {
        JsonObject order = unpaid(System.currentTimeMillis());
        // Stock of TISSUE's first size before cancelling, for the +2 check below.
        int stock = data("Goods", TISSUE).getAsJsonArray("standardObj").get(0).getAsJsonObject().get("stockNum").getAsInt();
        OrderDetailsActivity1 detail = start(OrderDetailsActivity1.class,
                new Intent(app, OrderDetailsActivity1.class).putExtra("order_id", order.get("objectId").getAsString()));
        await(() -> text(detail, R.id.tv_order_reminder).contains("0小时9分钟"));
        // For an unpaid order, button1 cancels through the dialog tagged showCancelDialog.
        detail.findViewById(R.id.button1).performClick();
        confirmDialog(detail, "showCancelDialog");
        await(() -> "再次购买".equals(text(detail, R.id.button2)));
        // order is the stored object, so status 8 shows without a reload. Cancelling returns the
        // order's 2 packs to the first size's stock.
        assertEquals(8, order.get("status").getAsInt());
        assertEquals(stock + 2, data("Goods", TISSUE).getAsJsonArray("standardObj").get(0).getAsJsonObject().get("stockNum").getAsInt());

        // After a cancel, button2 buys again: it leaves exactly one Trolley line for TISSUE and
        // opens the cart with the goods id in goods_ids.
        detail.findViewById(R.id.button2).performClick();
        Intent cart = awaitStarted(detail);
        assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(TISSUE, cart.getStringArrayListExtra("goods_ids").get(0));
        assertEquals(1, server.find("Trolley", t -> t.get("goodId").getAsString().equals(TISSUE)).size());

        // On the cancelled order button1 now deletes. The screen sets result code 1000 and the
        // stored order gains a deleted field.
        detail.findViewById(R.id.button1).performClick();
        confirmDialog(detail, "showDeleteDialog");
        await(() -> shadowOf(detail).getResultCode() == 1000);
        assertTrue(order.has("deleted"));

        OrderDetailsActivity1 received = start(OrderDetailsActivity1.class,
                new Intent(app, OrderDetailsActivity1.class).putExtra("order_id", DELIVERED_ORDER));
        // For a delivered order, button2 offers to confirm receipt and the reminder title counts
        // in days.
        await(() -> "确认收货".equals(text(received, R.id.button2)));
        assertTrue(text(received, R.id.tv_order_reminder_title).contains("天"));
        received.findViewById(R.id.button2).performClick();
        confirmDialog(received, "showConfirmDialog");
        await(() -> "再次购买".equals(text(received, R.id.button2)));
        // Confirming from the detail screen gives the same status 4 as confirming from the list.
        assertEquals(4, data("ShopOrder", DELIVERED_ORDER).get("status").getAsInt());
    }

    /** The older detail (from a status tab) loads the order; its pay button opens the pay screen, which pays through Ping++. */
    @Test
    public void oldOrderDetailAndPayScreen() {
        JsonObject order = unpaid(System.currentTimeMillis());
        OrderListActivity orders = start(OrderListActivity.class, new Intent(app, OrderListActivity.class));
        // Tab 1 lists unpaid orders, and only the created order is expected there.
        RecyclerView unpaidList = tabList(orders, 1).findViewById(R.id.recycler_view);
        await(() -> unpaidList.getAdapter() != null && unpaidList.getAdapter().getItemCount() == 1);
        // Clicking the row itself, not one of its buttons, opens the older OrderDetailsActivity.
        row(unpaidList, 0).performClick();
        Intent toDetail = awaitStarted(orders);
        assertEquals(OrderDetailsActivity.class.getName(), toDetail.getComponent().getClassName());
        OrderDetailsActivity detail = start(OrderDetailsActivity.class, toDetail);
        // lly_container becomes visible only once the order has loaded, so the texts below are
        // read after that.
        await(() -> detail.findViewById(R.id.lly_container).getVisibility() == View.VISIBLE);
        assertEquals("收货人：张三 13800000001", text(detail, R.id.tv_receive_information));
        // the order's total, not its goods price (12.5)
        assertEquals("订单金额:¥25.0", text(detail, R.id.tv_order_price));
        // tv_pay here opens PayActivity, carrying the order as an AVGmOrderItem under order_item.
        detail.findViewById(R.id.tv_pay).performClick();
        Intent toPay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());

        PayActivity pay = start(PayActivity.class, toPay);
        assertEquals("¥ 25.0", text(pay, R.id.tv_total));
        pay.findViewById(R.id.lly_weixin).performClick();
        pay.findViewById(R.id.tv_next).performClick();
        // Choosing weixin and submitting makes a wx Charge and starts PaymentActivity. The order
        // stays unpaid because no result is delivered back.
        assertEquals(PaymentActivity.class.getName(), awaitStarted(pay).getComponent().getClassName());
        assertEquals(1, server.find("Charge", c -> c.get("channel").getAsString().equals("wx")).size());
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(order.get("objectId").getAsString(), ((AVGmOrderItem) toPay.getParcelableExtra("order_item")).getOrderId());
    }
}
