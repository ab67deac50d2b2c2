/*
 * Part of the LeanCloud backend stand-in written for this project (stubs/standin/leancloud): the
 * cloud functions of the shopping cart (cn.lanberen.smartcommunity GoodsController). Each Trolley
 * object is one goods row of a user's cart (seed: seed-trolley.json); a deleted row is marked
 * removed and no longer listed.
 */
package standin.leancloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TrolleyFunctions {
    static final String TROLLEY = "Trolley";

    private TrolleyFunctions() {
    }

    static void define() {
        // null -> the user's rows, one merchant's rows together, each with its merchant's groupCount
        CloudFunctions.define("getMyTrolleyList", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            Map<String, List<JsonObject>> merchants = new LinkedHashMap<>();
            for (JsonObject row : rows(request)) {
                merchants.computeIfAbsent(row.get("merchantId").getAsString(), k -> new ArrayList<>()).add(row);
            }
            JsonArray result = new JsonArray();
            for (List<JsonObject> group : merchants.values()) {
                for (JsonObject row : group) {
                    JsonObject item = row.deepCopy();
                    item.remove("user");
                    item.addProperty("groupCount", group.size());
                    result.add(item);
                }
            }
            return CloudFunctions.ok(result);
        });

        // {goodIds} -> price times quantity summed over the user's rows of those goods
        CloudFunctions.define("getOrderTotalByGoods", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            List<String> goodIds = new ArrayList<>();
            for (JsonElement id : request.params.getAsJsonArray("goodIds")) {
                goodIds.add(id.getAsString());
            }
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject row : rows(request)) {
                if (goodIds.contains(row.get("goodId").getAsString())) {
                    total = total.add(price(row).multiply(BigDecimal.valueOf(row.get("quantity").getAsInt())));
                }
            }
            return CloudFunctions.ok(new com.google.gson.JsonPrimitive(total.doubleValue()));
        });

        // {id, quantity} -> the row with its new quantity (at least 1, at most the stock)
        CloudFunctions.define("updateQuantity", request -> {
            JsonObject row = own(request, request.string("id"));
            if (row == null) {
                return CloudFunctions.fail(101, "购物车中没有该商品");
            }
            int quantity = request.params.get("quantity").getAsInt();
            if (quantity < 1) {
                return CloudFunctions.fail(1, "数量不能小于1");
            }
            if (row.has("stockNum") && quantity > row.get("stockNum").getAsInt()) {
                return CloudFunctions.fail(1, "库存不足");
            }
            row.addProperty("quantity", quantity);
            request.server.touch(row);
            return CloudFunctions.ok(row);
        });

        // {ids} -> the user's rows are taken out of the cart
        CloudFunctions.define("deleteFromTrolley", request -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : request.params.getAsJsonArray("ids")) {
                JsonObject row = own(request, id.getAsString());
                if (row == null) {
                    return CloudFunctions.fail(101, "购物车中没有该商品");
                }
                rows.add(row);
            }
            for (JsonObject row : rows) {
                row.addProperty("removed", true);
                request.server.touch(row);
            }
            return CloudFunctions.ok(null);
        });
    }

    private static List<JsonObject> rows(CloudFunctions.Request request) {
        String userId = request.user.get("objectId").getAsString();
        return request.server.find(TROLLEY, r -> userId.equals(r.get("user").getAsString()) && !r.has("removed"));
    }

    private static JsonObject own(CloudFunctions.Request request, String id) {
        if (request.user == null) {
            return null;
        }
        for (JsonObject row : rows(request)) {
            if (row.get("objectId").getAsString().equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The row's price: its first size's price where it has sizes, else its own. */
    private static BigDecimal price(JsonObject row) {
        JsonArray sizes = row.has("standardObj") ? row.getAsJsonArray("standardObj") : null;
        if (sizes != null && sizes.size() > 0 && sizes.get(0).getAsJsonObject().has("price")) {
            return sizes.get(0).getAsJsonObject().get("price").getAsBigDecimal();
        }
        return row.get("price").getAsBigDecimal();
    }
}
