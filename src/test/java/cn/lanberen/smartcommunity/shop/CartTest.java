/*
 * Checks ShopCartActivity against Trolley lines that line creates on the test server for USER_ID;
 * it returns the stored object so quantity and deletion can be read back later. The first test
 * passes RICE and TISSUE as goods_ids so those lines start checked, then steps counts and totals,
 * hits the stock cap, deletes a line and checks out. The second test checks a store header over a
 * sold-out line.
 */
package cn.lanberen.smartcommunity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.activities.OrderConfirmActivity;
import cn.lanberen.smartcommunity.activities.ShopCartActivity;
import cn.lanberen.smartcommunity.entities.AVTrolley;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends ShopTestBase {

    /**
     * Creates one cart line with the given size label and quantity, returning the server's object
     * that the tests read after the screen changes it.
     */
    JsonObject line(String goodId, String size, int quantity) {
        JsonObject line = new JsonObject();
        line.addProperty("user", USER_ID);
        line.addProperty("goodId", goodId);
        line.addProperty("size", size);
        line.addProperty("quantity", quantity);
        return server.create("Trolley", line);
    }

    /** Bought again: those goods come checked; counts, totals, the stock cap, delete and checkout. */
    @Test
    public void cartChecksCountsTotalsAndCheckout() {
        JsonObject rice = line(RICE, "大份", 2);
        line(EGG_RICE, "标准", 1);
        JsonObject tissue = line(TISSUE, "6包", 1);
        Intent intent = new Intent(app, ShopCartActivity.class)
                .putStringArrayListExtra("goods_ids", new ArrayList<>(Arrays.asList(RICE, TISSUE)));
        ShopCartActivity cart = start(ShopCartActivity.class, intent);
        RecyclerView list = awaitRows(cart, R.id.recycler_view, 3);
        // With rice ×2 and tissue ×1 checked, the total is 56.5. One more tissue adds 12.5 to
        // reach 69.0, which makes rice 22.0 each. Egg rice is not in goods_ids, so it starts
        // unchecked.
        await(() -> "合计：¥56.5".equals(text(cart, R.id.tv_total)));
        assertTrue(row(list, 0).findViewById(R.id.iv_check).isSelected());
        assertFalse(row(list, 1).findViewById(R.id.iv_check).isSelected());

        row(list, 2).findViewById(R.id.iv_add).performClick();
        await(() -> "合计：¥69.0".equals(text(cart, R.id.tv_total)));
        assertEquals(2, tissue.get("quantity").getAsInt());
        assertEquals("2", text(row(list, 2), R.id.tv_count));
        // 大份 has 5 in stock
        for (int i = 3; i <= 5; i++) {
            // Rice steps through 3, 4 and 5, each awaited. The next tap exceeds the stock of 5,
            // shows 库存不足(1) and keeps the count at 5, so the total is 5 × 22.0 + 2 × 12.5 = 135.0.
            row(list, 0).findViewById(R.id.iv_add).performClick();
            int quantity = i;
            await(() -> text(row(list, 0), R.id.tv_count).equals("" + quantity));
        }
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.iv_add).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("库存不足(1)", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(row(list, 0), R.id.tv_count));
        await(() -> "合计：¥135.0".equals(text(cart, R.id.tv_total)));

        // uncheck the rice: only the tissue counts; delete the checked tissue
        row(list, 0).findViewById(R.id.rly_trolley).performClick();
        // With rice unchecked, only 2 × 12.5 = 25.0 counts. Deleting the checked tissue marks its
        // server line deleted, leaves two rows and gives a total of 0.0.
        await(() -> "合计：¥25.0".equals(text(cart, R.id.tv_total)));
        cart.findViewById(R.id.text_view1).performClick();
        confirmDialog(cart, "showDeleteDialog");
        await(() -> cart.<RecyclerView>findViewById(R.id.recycler_view).getAdapter().getItemCount() == 2);
        assertTrue(tissue.has("deleted"));
        assertEquals("合计：¥0.0", text(cart, R.id.tv_total));

        // After the delete, row 1 is egg rice. Checking it and settling sends exactly that one
        // line to OrderConfirmActivity as list.
        row(list, 1).findViewById(R.id.rly_trolley).performClick();
        cart.findViewById(R.id.tv_settlement).performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), checkout.getComponent().getClassName());
        ArrayList<AVTrolley> lines = checkout.getParcelableArrayListExtra("list");
        assertEquals(1, lines.size());
        assertEquals(EGG_RICE, lines.get(0).getGoodId());
    }

    /** A store's header checks its lines in stock: a sold-out line stays out of the total. */
    @Test
    public void storeHeaderSkipsSoldOutLine() {
        // The header checks only the store's lines that are in stock, so the total is the tissue's
        // 12.5 and the sold-out chips add nothing.
        line(TISSUE, "6包", 1);
        line(CHIPS, "番茄", 1); // none in stock
        ShopCartActivity cart = start(ShopCartActivity.class, new Intent(app, ShopCartActivity.class));
        RecyclerView list = awaitRows(cart, R.id.recycler_view, 2);
        row(list, 0).findViewById(R.id.lly_header).performClick();
        await(() -> !"合计：¥0.0".equals(text(cart, R.id.tv_total)));
        assertEquals("合计：¥12.5", text(cart, R.id.tv_total));
    }
}
