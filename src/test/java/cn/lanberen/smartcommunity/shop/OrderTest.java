/*
 * Drives the order-confirm screen end to end against the server from ShopTestBase. A cart line or
 * a buy-now intent feeds OrderConfirmActivity, which stores ShopOrder and Charge records that the
 * tests then read back by id. saveAddress and buyNow prepare the server data and the launching
 * intent. pay picks a channel, submits, and feeds a payment result back to the screen.
 * chargeSucceeded marks a charge and its orders paid directly in the server's store. The tests
 * assert order status 1 for unpaid and 2 once paid or placed as cash on delivery.
 */
package cn.lanberen.smartcommunity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.DeliveryAddressActivity;
import cn.lanberen.smartcommunity.activities.OrderConfirmActivity;
import cn.lanberen.smartcommunity.activities.OrderConfirmSuccessActivity;
import cn.lanberen.smartcommunity.activities.OrderListActivity;
import cn.lanberen.smartcommunity.entities.AVGoods;
import cn.lanberen.smartcommunity.entities.AVTrolley;
import cn.lanberen.smartcommunity.entities.GoodsSizes;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends ShopTestBase {

    /**
     * Stores a receiver address for the logged-in user so the confirm screen finds one when it
     * loads. Type 2 is the same value the address-edit flow is checked to create. The
     * online-payment tests wait for this address's name to appear before paying.
     */
    void saveAddress() {
        JsonObject address = new JsonObject();
        address.addProperty("user", USER_ID);
        address.addProperty("type", 2);
        address.addProperty("name", "张三丰");
        address.addProperty("mobile", "13800000001");
        address.addProperty("address", "幸福小区3幢2单元501室");
        server.create("ReceiverAddress", address);
    }

    /** Buy now: the goods' detail passes one size and a count. */
    Intent buyNow(String goodsId, int quantity) {
        // Reads the stored goods record and turns only its first size (standardObj[0]) into the
        // single size the intent carries, so the price used is that size's price.
        JsonObject goods = data("Goods", goodsId);
        GoodsSizes size = new Gson().fromJson(goods.getAsJsonArray("standardObj").get(0), GoodsSizes.class);
        // The goods object is built by Gson from a JSON literal. Both id and objectId are set to
        // the goods id.
        AVGoods avGoods = new Gson().fromJson("{id: '" + goodsId + "', objectId: '" + goodsId + "', name: '" + goods.get("name").getAsString()
                + "', price: " + size.getPrice() + "}", AVGoods.class);
        List<GoodsSizes> sizes = new ArrayList<>();
        sizes.add(size);
        avGoods.setStandardObj(sizes);
        // fromGoods true goes with the goods and quantity extras. The cart test instead sends a
        // list extra with fromGoods false.
        return new Intent(app, OrderConfirmActivity.class).putExtra("goods", avGoods).putExtra("quantity", quantity).putExtra("fromGoods", true);
    }

    /** Pays the order of the confirm screen online and hands the Ping++ result back to it. */
    String pay(OrderConfirmActivity confirm, int row, String result) {
        // row is a channel view id such as R.id.lly_weixin. It must be clicked before tv_next so
        // the charge is made for that channel.
        confirm.findViewById(row).performClick();
        confirm.findViewById(R.id.tv_next).performClick();
        // The charge is made over the network, so the payment activity is launched later. The
        // await polls until it has been started for result.
        await(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payment = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, payment.requestCode);
        // The charge extra is a JSON string; only its id is kept, to look the Charge record up on
        // the server afterwards.
        String charge = new Gson().fromJson(payment.intent.getStringExtra("charge"), JsonObject.class).get("id").getAsString();
        Intent answer;
        // With a null result, the real PaymentActivity processes the intent and its own result
        // intent is used. Otherwise a hand-made intent carrying that pay_result value is sent.
        if (result == null) {
            // the billing stand-in answers
            Activity ping = Robolectric.buildActivity(PaymentActivity.class, payment.intent).setup().get();
            answer = shadowOf(ping).getResultIntent();
        } else {
            answer = new Intent().putExtra("pay_result", result);
        }
        // Delivers the answer as the result of the original request, so the confirm screen handles
        // it as it would a returning payment activity.
        shadowOf(confirm).receiveResult(payment.intent, Activity.RESULT_OK, answer);
        return charge;
    }

    /** No address yet: the first one is made on the edit screen, with its checks; cash on delivery creates the order from the cart. */
    @Test
    public void confirmWithNewAddressAndCashOnDelivery() {
        // A cart line of 2 × EGG_RICE. After server.create, this same JsonObject holds the
        // assigned objectId and remains the stored record, which is why line.has("deleted") can be
        // checked at the end.
        JsonObject line = new JsonObject();
        line.addProperty("user", USER_ID);
        line.addProperty("goodId", EGG_RICE);
        line.addProperty("size", "标准");
        line.addProperty("quantity", 2);
        server.create("Trolley", line);
        // The parcelable line is matched to the stored one by objectId. Its price 16.0 × quantity
        // 2 gives the 32.0 total asserted below.
        AVTrolley trolley = new Gson().fromJson("{objectId: '" + line.get("objectId").getAsString() + "', goodId: '" + EGG_RICE
                + "', name: '番茄炒蛋饭', price: 16.0, quantity: 2}", AVTrolley.class);
        ArrayList<AVTrolley> lines = new ArrayList<>();
        lines.add(trolley);
        ActivityController<OrderConfirmActivity> controller = Robolectric.buildActivity(OrderConfirmActivity.class,
                new Intent(app, OrderConfirmActivity.class).putParcelableArrayListExtra("list", lines).putExtra("fromGoods", false)).setup();
        OrderConfirmActivity confirm = controller.get();
        assertEquals("¥ 32.0", text(confirm, R.id.tv_total));
        // The default-address lookup runs off the main thread. The test waits until the server has
        // logged the call, then idles the main looper so the callback has run before tv_next is
        // tried.
        await(() -> server.log().stream().anyMatch(l -> l.contains("getMyReceiverAddressDefault")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        confirm.findViewById(R.id.tv_next).performClick();
        assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());

        confirm.findViewById(R.id.tv_modify).performClick();
        Intent edit = shadowOf(confirm).getNextStartedActivity();
        assertNull(edit.getParcelableExtra("key_delivery_info"));
        // Robolectric does not launch the captured intent, so the test builds the edit screen from
        // it.
        DeliveryAddressActivity address = start(DeliveryAddressActivity.class, edit);
        type(address, R.id.et_name, "张三");
        // A 10-digit phone is rejected first, even though the address is also too short. The
        // address error only appears once the phone is valid, so the phone check comes before the
        // address check.
        type(address, R.id.et_phone, "1380000000");
        type(address, R.id.et_address, "幸福小区");
        address.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.delivery_error_phone_length), ShadowToast.getTextOfLatestToast());
        type(address, R.id.et_phone, "13800000001");
        address.findViewById(R.id.btnSave).performClick();
        assertEquals(app.getString(R.string.delivery_error_address_length), ShadowToast.getTextOfLatestToast());
        type(address, R.id.et_address, "幸福小区3幢2单元501室");
        address.findViewById(R.id.btnSave).performClick();
        // The edit screen finishes after the save round trip, which ends the wait. Exactly one
        // type-2 address must then exist.
        await(address::isFinishing);
        assertEquals(1, server.find("ReceiverAddress", a -> a.get("type").getAsInt() == 2).size());

        // Pausing and resuming the still-open confirm screen brings it back after the edit screen.
        // The wait then holds until it shows the new receiver name.
        controller.pause().resume();
        await(() -> "张三".equals(text(confirm, R.id.tv_name)));
        // Choosing cash on delivery changes the submit button's label, which is checked next.
        confirm.findViewById(R.id.lly_cod).performClick();
        assertEquals("提交订单", text(confirm, R.id.tv_next));
        confirm.findViewById(R.id.tv_next).performClick();
        // No payment step follows; the screen goes straight to the order list.
        assertEquals(OrderListActivity.class.getName(), awaitStarted(confirm).getComponent().getClassName());
        // Keeps only orders whose id lacks the prefix shared by every fixed id in ShopTestBase, so
        // the order just placed is found.
        JsonObject order = server.find("ShopOrder", o -> !o.get("objectId").getAsString().startsWith("5a1b2c3d")).get(0);
        // The order is stored straight away with status 2, the same value chargeSucceeded gives to
        // a paid order.
        assertEquals(2, order.get("status").getAsInt());
        assertEquals(32.0, order.get("orderTotal").getAsDouble(), 0);
        assertEquals("13800000001", order.get("receiveMobile").getAsString());
        // The first size's stock of EGG_RICE is expected at 6 once the order has taken its 2.
        assertEquals(6, data("Goods", EGG_RICE).getAsJsonArray("standardObj").get(0).getAsJsonObject().get("stockNum").getAsInt());
        assertTrue(line.has("deleted"));
    }

    /** WeChat through the Ping++ stand-in comes back cancelled: the order stays unpaid. */
    @Test
    public void onlinePaymentStaysUnpaid() {
        saveAddress();
        // Buys 2 TISSUE now. The wait below needs the address saved above to have loaded.
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, buyNow(TISSUE, 2));
        await(() -> "张三丰".equals(text(confirm, R.id.tv_name)));
        // null lets PaymentActivity answer for itself; that answer is expected to be a
        // cancellation.
        String charge = pay(confirm, R.id.lly_weixin, null);
        // The Charge record was made for the wx channel chosen by clicking lly_weixin.
        assertEquals("wx", data("Charge", charge).get("channel").getAsString());
        assertEquals("取消付款", ShadowToast.getTextOfLatestToast());
        // After a cancelled payment the screen still moves on to the order list. The order keeps
        // status 1 and the charge stays unpaid.
        assertEquals(OrderListActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        JsonObject order = server.find("ShopOrder", o -> !o.get("objectId").getAsString().startsWith("5a1b2c3d")).get(0);
        assertEquals(1, order.get("status").getAsInt());
        assertFalse(data("Charge", charge).get("paid").getAsBoolean());
    }

    /** A charge that Ping++ reports paid (set here, by the test): the result screen shows what was paid. */
    @Test
    public void paidOrderResultScreen() {
        saveAddress();
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, buyNow(TISSUE, 2));
        await(() -> "张三丰".equals(text(confirm, R.id.tv_name)));
        // Same steps as pay(), written out so that chargeSucceeded can run between the charge
        // being made and the result being returned.
        confirm.findViewById(R.id.lly_alipay).performClick();
        confirm.findViewById(R.id.tv_next).performClick();
        await(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult payment = shadowOf(confirm).getNextStartedActivityForResult();
        String charge = new Gson().fromJson(payment.intent.getStringExtra("charge"), JsonObject.class).get("id").getAsString();
        // The server must already show the charge and order as paid before the success result
        // arrives, so whatever the screens read afterwards is paid.
        chargeSucceeded(charge);
        shadowOf(confirm).receiveResult(payment.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        Intent success = shadowOf(confirm).getNextStartedActivity();
        // The success screen is launched with the charge id as ping_id.
        assertEquals(charge, success.getStringExtra("ping_id"));
        OrderConfirmSuccessActivity result = start(OrderConfirmSuccessActivity.class, success);
        // 25.0 is the total for 2 TISSUE, the same amount that OrdersTest's unpaid order of 2
        // packs uses.
        await(() -> "¥ 25.0".equals(text(result, R.id.tv_pay_money)));
        assertEquals("alipay", data("Charge", charge).get("channel").getAsString());
    }

    /** Ping++'s notice that a charge was paid, given by the test alone: its unpaid orders become paid. */
    private void chargeSucceeded(String chargeId) {
        // Holds the server object's monitor while editing its stored records, so code locking the
        // same object cannot interleave. All edits are made on the stored objects in place.
        synchronized (server) {
            JsonObject charge = server.get("Charge", chargeId);
            charge.addProperty("paid", true);
            for (JsonElement id : charge.getAsJsonArray("orderIds")) {
                JsonObject order = server.get("ShopOrder", id.getAsString());
                // Only status-1 orders move to 2 and get a payAt in epoch milliseconds. Orders in
                // any other status are left alone, so a repeated notice changes nothing.
                if (order.get("status").getAsInt() == 1) {
                    order.addProperty("status", 2);
                    order.addProperty("payAt", System.currentTimeMillis());
                    server.touch(order);
                }
            }
        }
    }
}
