/*
 * Part of the LeanCloud backend stand-in written for this project (stubs/standin/leancloud): the
 * cloud functions of the shop (merchant menus and stores, goods, the cart, delivery addresses,
 * orders and their payment), working on the classes of seed-shop.json: Menu (merchant categories,
 * level 2 and 3), Store (with its location centerX = latitude, centerY = longitude), GoodsCategory,
 * Goods (sizes in standardObj, each with its stock), StoreType, and what the app writes:
 * Trolley (a user's cart line), ReceiverAddress, ShopOrder, Charge, StoreApply. The menus and the
 * settle page's adverts (Advert type 3) are answered by the community's getMenuList and getAdvert.
 * Order status: 1 unpaid, 2 paid / awaiting delivery, 3 delivered, awaiting receipt, 4 received,
 * 8 closed (cancelled or not paid in time). Ping++ is a billing stand-in that never pays, so a
 * charge made by payOrder stays unpaid; only a test may report it paid.
 */
package standin.leancloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopFunctions {
    /** Time to pay an order, and to confirm receipt of a delivered one before it counts as received. */
    static final long PAY_TIME = 15 * 60 * 1000L;
    static final long RECEIVE_TIME = 7 * 24 * 60 * 60 * 1000L;

    private ShopFunctions() {
    }

    static void define() {
        // ---- merchants ----
        // {nhId, storeType, type 1 all | 2 a big category | 3 a category, page, rows[, centerX, centerY]}
        // -> {result, count}, nearest first when a centre is given
        CloudFunctions.define("getMenuStoreList", request -> {
            List<JsonObject> stores = stores(request);
            if (request.params.has("centerX") && request.params.has("centerY")) {
                double x = number(request.params, "centerX");
                double y = number(request.params, "centerY");
                stores.sort(Comparator.comparingDouble(s -> distance(s, x, y)));
            }
            int page = integer(request.params, "page", 1);
            int rows = integer(request.params, "rows", 10);
            JsonArray list = new JsonArray();
            for (int i = Math.max(0, (page - 1) * rows); i < Math.min(stores.size(), page * rows); i++) {
                list.add(store(stores.get(i)));
            }
            JsonObject result = new JsonObject();
            result.add("result", list);
            result.addProperty("count", stores.size());
            return CloudFunctions.ok(result);
        });

        // {nhId, northeast{centerX, centerY}, southwest{..}, centerX, centerY, type, storeType} -> the stores in the box
        CloudFunctions.define("getMenuStoreListForMap", request -> {
            JsonObject ne = request.params.has("northeast") ? request.params.getAsJsonObject("northeast") : null;
            JsonObject sw = request.params.has("southwest") ? request.params.getAsJsonObject("southwest") : null;
            JsonArray result = new JsonArray();
            for (JsonObject store : stores(request)) {
                double x = number(store, "centerX");
                double y = number(store, "centerY");
                if (ne == null || sw == null || (x <= number(ne, "centerX") && x >= number(sw, "centerX")
                        && y <= number(ne, "centerY") && y >= number(sw, "centerY"))) {
                    result.add(store(store));
                }
            }
            return CloudFunctions.ok(result);
        });

        // {storeId} -> the store with its goods and its goods by group
        CloudFunctions.define("getMenuStoreDetailGrouping", request -> {
            JsonObject store = request.server.get("Store", request.string("storeId"));
            if (store == null) {
                return CloudFunctions.fail(404, "商家不存在");
            }
            JsonObject result = store(store);
            JsonArray goodsList = new JsonArray();
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonObject goods : request.server.find("Goods", g -> string(store, "objectId").equals(string(g, "storeId")))) {
                goodsList.add(goods(goods));
                groups.computeIfAbsent(string(goods, "group") == null ? "" : string(goods, "group"), k -> new JsonArray()).add(goods(goods));
            }
            JsonArray groupList = new JsonArray();
            for (Map.Entry<String, JsonArray> entry : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("name", entry.getKey());
                group.add("goodsList", entry.getValue());
                groupList.add(group);
            }
            result.add("goodsList", goodsList);
            result.add("groups", groupList);
            return CloudFunctions.ok(result);
        });

        CloudFunctions.define("getStoreTypeList", request -> {
            JsonArray result = new JsonArray();
            for (JsonObject type : request.server.find("StoreType", null)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", string(type, "objectId"));
                item.addProperty("name", string(type, "name"));
                result.add(item);
            }
            return CloudFunctions.ok(result);
        });

        // {name, mobile, storeType, storeName, storeAddress[, inviteUserMobile]} -> an application to settle
        CloudFunctions.define("applyStoreEnter", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            for (String key : new String[]{"name", "storeName", "storeAddress"}) {
                if (empty(request.string(key))) {
                    return CloudFunctions.fail(1, "请填写完整信息");
                }
            }
            if (!mobile(request.string("mobile")) || (request.params.has("inviteUserMobile") && !mobile(request.string("inviteUserMobile")))) {
                return CloudFunctions.fail(1, "手机号格式不正确");
            }
            if (request.server.get("StoreType", request.string("storeType")) == null) {
                return CloudFunctions.fail(1, "请选择商户类型");
            }
            JsonObject apply = request.params.deepCopy();
            apply.addProperty("user", string(request.user, "objectId"));
            apply.addProperty("status", 0);
            request.server.create("StoreApply", apply);
            return CloudFunctions.ok(null);
        });

        // ---- goods ----
        CloudFunctions.define("getMenuStoreGoodsDetail", request -> goodsDetail(request, request.string("id")));
        CloudFunctions.define("getGoodsDetail", request -> goodsDetail(request, request.string("goodId")));

        // {store_id} -> {storeName, goodsTypeList}: the store's first-level goods categories
        CloudFunctions.define("getStoreGoodsType", request -> goodsTypes(request, request.server.get("Store", request.string("store_id"))));

        // {property_id: nhId} -> the same for the property's store of the neighbourhood
        CloudFunctions.define("getFirstGoodsType", request -> {
            String nhId = request.string("property_id");
            List<JsonObject> stores = request.server.find("Store", s -> nhId != null && nhId.equals(string(s, "propertyNhId")));
            return goodsTypes(request, stores.isEmpty() ? null : stores.get(0));
        });

        CloudFunctions.define("getSecondCategory", request -> {
            String parent = request.string("parentCode");
            JsonArray result = new JsonArray();
            for (JsonObject category : request.server.find("GoodsCategory", c -> parent != null && parent.equals(string(c, "parentCode")))) {
                result.add(category(category));
            }
            return CloudFunctions.ok(result);
        });

        CloudFunctions.define("getGoodsListByFirstRoot", request -> goodsList(request, "firstCategory", request.string("id")));
        CloudFunctions.define("getGoodsList", request -> goodsList(request, "category", request.string("id")));
        CloudFunctions.define("getNhShopGoodsList", request -> goodsList(request, "storeId", request.string("storeId")));

        // ---- cart ----
        // {goodId, quantity, standardObj} -> the cart line, the quantity added to the same goods and size
        CloudFunctions.define("addToTrolley", request -> {
            JsonObject user = request.user;
            JsonObject goods = request.server.get("Goods", request.string("goodId"));
            if (user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            if (goods == null) {
                return CloudFunctions.fail(404, "商品不存在");
            }
            JsonElement size = request.params.get("standardObj");
            JsonObject standard = size(goods, size != null && size.isJsonObject() ? string(size.getAsJsonObject(), "name") : null);
            if (standard == null) {
                return CloudFunctions.fail(1, "请选择规格");
            }
            int quantity = integer(request.params, "quantity", 0);
            List<JsonObject> lines = trolleys(request, t -> string(t, "goodId").equals(string(goods, "objectId"))
                    && string(standard, "name").equals(string(t, "size")));
            JsonObject line = lines.isEmpty() ? null : lines.get(0);
            int total = quantity + (line == null ? 0 : integer(line, "quantity", 0));
            if (quantity < 1 || total > integer(standard, "stockNum", 0)) {
                return CloudFunctions.fail(1, "库存不足");
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("user", string(user, "objectId"));
                line.addProperty("goodId", string(goods, "objectId"));
                line.addProperty("size", string(standard, "name"));
                request.server.create("Trolley", line);
            }
            line.addProperty("quantity", total);
            request.server.touch(line);
            return CloudFunctions.ok(trolley(request.server, line));
        });

        CloudFunctions.define("getMyTrolleyList", request -> {
            JsonArray result = new JsonArray();
            for (JsonObject line : trolleys(request, null)) {
                result.add(trolley(request.server, line));
            }
            return CloudFunctions.ok(result);
        });

        // {id, quantity} -> the line with its new quantity, from 1 to the stock
        CloudFunctions.define("updateQuantity", request -> {
            String id = request.string("id");
            List<JsonObject> lines = trolleys(request, t -> string(t, "objectId").equals(id));
            if (lines.isEmpty()) {
                return CloudFunctions.fail(404, "购物车中没有该商品");
            }
            JsonObject line = lines.get(0);
            int quantity = integer(request.params, "quantity", 0);
            JsonObject standard = size(request.server.get("Goods", string(line, "goodId")), string(line, "size"));
            if (quantity < 1 || standard == null || quantity > integer(standard, "stockNum", 0)) {
                return CloudFunctions.fail(1, "库存不足");
            }
            line.addProperty("quantity", quantity);
            request.server.touch(line);
            return CloudFunctions.ok(trolley(request.server, line));
        });

        // {ids} -> the lines are gone from the cart
        CloudFunctions.define("deleteFromTrolley", request -> {
            List<String> ids = strings(request.params, "ids");
            for (JsonObject line : trolleys(request, t -> ids.contains(string(t, "objectId")))) {
                line.addProperty("deleted", true);
                request.server.touch(line);
            }
            return CloudFunctions.ok(null);
        });

        // {goodIds} -> the total of the user's cart lines of those goods
        CloudFunctions.define("getOrderTotalByGoods", request -> {
            List<String> ids = strings(request.params, "goodIds");
            double total = 0;
            for (JsonObject line : trolleys(request, t -> ids.contains(string(t, "goodId")))) {
                total += price(request.server, line) * integer(line, "quantity", 0);
            }
            return CloudFunctions.ok(new JsonPrimitive(Math.round(total * 100) / 100.0));
        });

        // ---- delivery address ----
        CloudFunctions.define("getMyReceiverAddressDefault", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonObject address = defaultAddress(request);
            return CloudFunctions.ok(address == null ? null : address(address));
        });

        // {id (none for a new one), type 2 default, name, mobile, address}
        CloudFunctions.define("saveMyReceiverAddress", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            String userId = string(request.user, "objectId");
            String name = request.string("name");
            String address = request.string("address");
            if (empty(name) || empty(address)) {
                return CloudFunctions.fail(1, "请填写收货人和地址");
            }
            if (!mobile(request.string("mobile"))) {
                return CloudFunctions.fail(1, "手机号格式不正确");
            }
            JsonObject saved;
            if (empty(request.string("id"))) {
                saved = request.server.create("ReceiverAddress", new JsonObject());
                saved.addProperty("user", userId);
            } else {
                saved = request.server.get("ReceiverAddress", request.string("id"));
                if (saved == null || !userId.equals(string(saved, "user"))) {
                    return CloudFunctions.fail(404, "地址不存在");
                }
            }
            int type = integer(request.params, "type", 1);
            if (type == 2) {
                for (JsonObject other : request.server.find("ReceiverAddress", a -> userId.equals(string(a, "user")))) {
                    other.addProperty("type", 1);
                }
            }
            saved.addProperty("type", type);
            saved.addProperty("name", name);
            saved.addProperty("mobile", request.string("mobile"));
            saved.addProperty("address", address);
            request.server.touch(saved);
            return CloudFunctions.ok(address(saved));
        });

        // ---- orders ----
        // buy now {seller, payType, receiveAddress, goodsId:[{id, price, standardObj, quantity}]} or
        // from the cart {seller, payType, receiveName, receiveMobile, receiveAddress, trolleyIds}
        // -> one order per store; the stock is taken, the cart lines used are gone
        CloudFunctions.define("createOrderForTrolley", request -> createOrders(request));

        // {page, rows} or {status} -> the user's orders, latest first
        CloudFunctions.define("getMyOrderList", request -> {
            List<JsonObject> orders = orders(request, null);
            if (request.params.has("status")) {
                int status = integer(request.params, "status", 0);
                orders.removeIf(o -> integer(o, "status", 0) != status);
            }
            int page = integer(request.params, "page", 1);
            int rows = integer(request.params, "rows", Integer.MAX_VALUE);
            JsonArray result = new JsonArray();
            for (long i = Math.max(0, (long) (page - 1) * rows); i < Math.min(orders.size(), (long) page * rows); i++) {
                result.add(order(orders.get((int) i)));
            }
            return CloudFunctions.ok(result);
        });

        CloudFunctions.define("getOrderDetail", request -> {
            List<JsonObject> orders = orders(request, request.string("id"));
            return orders.isEmpty() ? CloudFunctions.fail(404, "订单不存在") : CloudFunctions.ok(order(orders.get(0)));
        });

        // unpaid or awaiting delivery -> closed, the stock given back
        CloudFunctions.define("cancelOrder", request -> changeStatus(request, "订单不能取消", 8, 1, 2));
        // delivered -> received
        CloudFunctions.define("confirmReceive", request -> changeStatus(request, "订单未发货", 4, 3));
        // received or closed -> gone from the list
        CloudFunctions.define("deleteOrder", request -> changeStatus(request, "订单不能删除", -1, 4, 5, 8));

        // {id} -> the order's goods back in the cart
        CloudFunctions.define("buyItAgain", request -> {
            List<JsonObject> orders = orders(request, request.string("id"));
            if (orders.isEmpty()) {
                return CloudFunctions.fail(404, "订单不存在");
            }
            for (JsonElement element : orders.get(0).getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                List<JsonObject> lines = trolleys(request, t -> string(t, "goodId").equals(string(item, "goodId"))
                        && string(item, "size").equals(string(t, "size")));
                JsonObject line = lines.isEmpty() ? null : lines.get(0);
                if (line == null) {
                    line = new JsonObject();
                    line.addProperty("user", string(request.user, "objectId"));
                    line.addProperty("goodId", string(item, "goodId"));
                    line.addProperty("size", string(item, "size"));
                    line.addProperty("quantity", 0);
                    request.server.create("Trolley", line);
                }
                line.addProperty("quantity", integer(line, "quantity", 0) + integer(item, "quantity", 0));
                request.server.touch(line);
            }
            return CloudFunctions.ok(null);
        });

        // {payType 1 Alipay | 2 WeChat, orderIds, clientIp} -> a Ping++ charge for the unpaid orders
        CloudFunctions.define("payOrder", request -> {
            int payType = integer(request.params, "payType", 0);
            if (payType != 1 && payType != 2) {
                return CloudFunctions.fail(1, "不支持的支付方式");
            }
            List<String> ids = strings(request.params, "orderIds");
            List<JsonObject> orders = orders(request, null);
            orders.removeIf(o -> !ids.contains(string(o, "objectId")));
            if (ids.isEmpty() || orders.size() != ids.size()) {
                return CloudFunctions.fail(404, "订单不存在");
            }
            long amount = 0;
            for (JsonObject order : orders) {
                if (integer(order, "status", 0) != 1) {
                    return CloudFunctions.fail(1, "订单不是待付款状态");
                }
                amount += Math.round(number(order, "orderTotal") * 100);
            }
            // The charge is made here in place of Ping++ and has no credential object, unlike a
            // real Ping++ charge, whose credential is what the client SDK needs to open Alipay or
            // WeChat Pay.
            JsonObject charge = new JsonObject();
            charge.addProperty("objectId", "ch_" + request.server.token().substring(0, 24));
            charge.addProperty("object", "charge");
            charge.addProperty("channel", payType == 1 ? "alipay" : "wx");
            charge.addProperty("amount", amount);
            charge.addProperty("currency", "cny");
            charge.addProperty("client_ip", request.string("clientIp"));
            charge.addProperty("order_no", string(orders.get(0), "orderNo"));
            charge.addProperty("paid", false);
            charge.add("orderIds", request.params.get("orderIds"));
            request.server.create("Charge", charge);
            JsonObject result = charge.deepCopy();
            result.addProperty("id", string(charge, "objectId"));
            return CloudFunctions.ok(result);
        });

        // {chargeId} -> total and time paid of each order of a paid charge
        CloudFunctions.define("paySuccess", request -> {
            JsonObject charge = request.server.get("Charge", request.string("chargeId"));
            if (charge == null || !charge.get("paid").getAsBoolean()) {
                return CloudFunctions.fail(1, "订单未支付");
            }
            JsonArray result = new JsonArray();
            for (JsonElement id : charge.getAsJsonArray("orderIds")) {
                JsonObject order = request.server.get("ShopOrder", id.getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("total", number(order, "orderTotal"));
                item.addProperty("payAt", order.get("payAt").getAsLong());
                result.add(item);
            }
            return CloudFunctions.ok(result);
        });
    }

    private static JsonObject createOrders(CloudFunctions.Request request) {
        if (request.user == null) {
            return CloudFunctions.fail(211, "Could not find user.");
        }
        LeanCloudServer server = request.server;
        int payType = integer(request.params, "payType", 0);
        if (payType < 1 || payType > 3) {
            return CloudFunctions.fail(1, "请选择支付方式");
        }
        String name = request.string("receiveName");
        String mobile = request.string("receiveMobile");
        if (!request.params.has("receiveName")) {
            JsonObject address = defaultAddress(request);
            name = address == null ? null : string(address, "name");
            mobile = address == null ? null : string(address, "mobile");
        }
        if (empty(name) || empty(mobile) || empty(request.string("receiveAddress"))) {
            return CloudFunctions.fail(1, "请填写收货信息");
        }
        // the lines to order: {goodId, size, quantity} and the cart line they come from, if any
        List<JsonObject> lines = new ArrayList<>();
        if (request.params.has("trolleyIds")) {
            List<String> ids = strings(request.params, "trolleyIds");
            for (JsonObject trolley : trolleys(request, t -> ids.contains(string(t, "objectId")))) {
                JsonObject line = trolley.deepCopy();
                line.addProperty("trolley", string(trolley, "objectId"));
                lines.add(line);
            }
        } else if (request.params.has("goodsId")) {
            for (JsonElement element : request.params.getAsJsonArray("goodsId")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject line = new JsonObject();
                line.addProperty("goodId", string(item, "id"));
                JsonElement size = item.get("standardObj");
                line.addProperty("size", size != null && size.isJsonObject() ? string(size.getAsJsonObject(), "name") : null);
                line.addProperty("quantity", integer(item, "quantity", 0));
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            return CloudFunctions.fail(1, "请选择商品");
        }
        synchronized (server) {
            Map<String, List<JsonObject>> byStore = new LinkedHashMap<>();
            for (JsonObject line : lines) {
                JsonObject goods = server.get("Goods", string(line, "goodId"));
                JsonObject standard = goods == null ? null : size(goods, string(line, "size"));
                int quantity = integer(line, "quantity", 0);
                if (standard == null) {
                    return CloudFunctions.fail(404, "商品不存在");
                }
                if (quantity < 1 || quantity > integer(standard, "stockNum", 0)) {
                    return CloudFunctions.fail(1, string(goods, "name") + " 库存不足");
                }
                line.addProperty("size", string(standard, "name"));
                byStore.computeIfAbsent(string(goods, "storeId"), k -> new ArrayList<>()).add(line);
            }
            JsonArray result = new JsonArray();
            long now = System.currentTimeMillis();
            for (Map.Entry<String, List<JsonObject>> entry : byStore.entrySet()) {
                JsonObject store = server.get("Store", entry.getKey());
                JsonObject order = new JsonObject();
                order.addProperty("user", string(request.user, "objectId"));
                order.addProperty("orderNo", String.format("%tY%<tm%<td%<tH%<tM%<tS%03d", now, server.find("ShopOrder", null).size() % 1000));
                order.addProperty("status", payType == 3 ? 2 : 1);
                order.addProperty("payType", payType);
                order.addProperty("storeId", entry.getKey());
                order.addProperty("storeName", store == null ? null : string(store, "name"));
                order.addProperty("receiveName", name);
                order.addProperty("receiveMobile", mobile);
                order.addProperty("receiveAddress", request.string("receiveAddress"));
                order.addProperty("created", now);
                order.addProperty("expireTime", (now + PAY_TIME) / 1000);
                order.addProperty("transportCost", 0);
                JsonArray items = new JsonArray();
                double total = 0;
                for (JsonObject line : entry.getValue()) {
                    JsonObject goods = server.get("Goods", string(line, "goodId"));
                    JsonObject standard = size(goods, string(line, "size"));
                    int quantity = integer(line, "quantity", 0);
                    standard.addProperty("stockNum", integer(standard, "stockNum", 0) - quantity);
                    server.touch(goods);
                    if (line.has("trolley")) {
                        JsonObject trolley = server.get("Trolley", string(line, "trolley"));
                        trolley.addProperty("deleted", true);
                        server.touch(trolley);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("goodId", string(goods, "objectId"));
                    item.addProperty("name", string(goods, "name"));
                    item.addProperty("icon", string(goods, "imageUrl"));
                    item.addProperty("size", string(standard, "name"));
                    item.addProperty("quantity", quantity);
                    item.addProperty("price", number(standard, "price"));
                    items.add(item);
                    total += number(standard, "price") * quantity;
                }
                total = Math.round(total * 100) / 100.0;
                order.add("items", items);
                order.addProperty("goodsPrice", total);
                order.addProperty("orderTotal", total);
                result.add(order(server.create("ShopOrder", order)));
            }
            return CloudFunctions.ok(result);
        }
    }

    /** Moves the user's order {id} from one of the statuses given to the new one (-1: deleted). */
    private static JsonObject changeStatus(CloudFunctions.Request request, String refusal, int status, int... from) {
        List<JsonObject> orders = orders(request, request.string("id"));
        if (orders.isEmpty()) {
            return CloudFunctions.fail(404, "订单不存在");
        }
        JsonObject order = orders.get(0);
        synchronized (request.server) {
            int current = integer(order, "status", 0);
            boolean allowed = false;
            for (int f : from) {
                allowed |= f == current;
            }
            if (!allowed) {
                return CloudFunctions.fail(1, refusal);
            }
            if (status == -1) {
                order.addProperty("deleted", true);
            } else if (status == 8) {
                close(request.server, order);
            } else {
                order.addProperty("status", status);
            }
            request.server.touch(order);
        }
        return CloudFunctions.ok(order(order));
    }

    /** Closes an order and gives its goods back to the stock. */
    private static void close(LeanCloudServer server, JsonObject order) {
        order.addProperty("status", 8);
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject goods = server.get("Goods", string(item, "goodId"));
            JsonObject standard = goods == null ? null : size(goods, string(item, "size"));
            if (standard != null) {
                standard.addProperty("stockNum", integer(standard, "stockNum", 0) + integer(item, "quantity", 0));
            }
        }
        server.touch(order);
    }

    /** The user's orders not deleted (one, when id is given), latest first; unpaid ones past their time are closed. */
    private static List<JsonObject> orders(CloudFunctions.Request request, String id) {
        if (request.user == null) {
            return new ArrayList<>();
        }
        String userId = string(request.user, "objectId");
        long now = System.currentTimeMillis();
        synchronized (request.server) {
            List<JsonObject> orders = request.server.find("ShopOrder", o -> userId.equals(string(o, "user"))
                    && !o.has("deleted") && (id == null || id.equals(string(o, "objectId"))));
            for (JsonObject order : orders) {
                if (integer(order, "status", 0) == 1 && order.get("expireTime").getAsLong() * 1000 < now) {
                    close(request.server, order);
                }
            }
            orders.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
            return orders;
        }
    }

    private static JsonObject order(JsonObject order) {
        JsonObject result = new JsonObject();
        result.addProperty("orderId", string(order, "objectId"));
        for (String key : new String[]{"orderNo", "status", "payType", "storeId", "storeName", "receiveName", "receiveMobile",
                "receiveAddress", "expireTime", "receivingTime", "orderTotal", "goodsPrice", "transportCost"}) {
            if (order.has(key)) {
                result.add(key, order.get(key));
            }
        }
        result.addProperty("sellerName", string(order, "storeName"));
        result.addProperty("createdAt", order.get("created").getAsLong());
        JsonArray items = new JsonArray();
        int count = 0;
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("itemId", string(line, "goodId"));
            item.addProperty("goodsId", string(line, "goodId"));
            item.addProperty("id", string(line, "goodId"));
            item.addProperty("objectId", string(line, "goodId"));
            item.addProperty("quantity", integer(line, "quantity", 0));
            item.addProperty("price", number(line, "price"));
            item.addProperty("name", string(line, "name"));
            item.addProperty("goodsName", string(line, "name"));
            item.addProperty("goodsIcon", string(line, "icon"));
            JsonObject size = new JsonObject();
            size.addProperty("name", string(line, "size"));
            size.addProperty("img", string(line, "icon"));
            size.addProperty("price", number(line, "price"));
            JsonArray sizes = new JsonArray();
            sizes.add(size);
            item.add("standardObj", sizes);
            count += integer(line, "quantity", 0);
            items.add(item);
        }
        result.add("items", items);
        result.addProperty("goodsCount", count);
        return result;
    }

    private static List<JsonObject> stores(CloudFunctions.Request request) {
        int type = integer(request.params, "type", 1);
        String storeType = request.string("storeType");
        return request.server.find("Store", s -> {
            if (type == 1) {
                return true;
            }
            JsonObject menu = request.server.get("Menu", string(s, "category"));
            return type == 2 ? menu != null && storeType != null && storeType.equals(string(menu, "parentCategory"))
                    : storeType != null && storeType.equals(string(s, "category"));
        });
    }

    private static double distance(JsonObject store, double x, double y) {
        double dx = number(store, "centerX") - x;
        double dy = (number(store, "centerY") - y) * Math.cos(Math.toRadians(x));
        return dx * dx + dy * dy;
    }

    private static JsonObject store(JsonObject store) {
        JsonObject result = store.deepCopy();
        result.addProperty("id", string(store, "objectId"));
        return result;
    }

    private static JsonObject goodsDetail(CloudFunctions.Request request, String id) {
        JsonObject goods = request.server.get("Goods", id);
        return goods == null ? CloudFunctions.fail(404, "商品不存在") : CloudFunctions.ok(goods(goods));
    }

    private static JsonObject goodsTypes(CloudFunctions.Request request, JsonObject store) {
        if (store == null) {
            return CloudFunctions.fail(404, "商家不存在");
        }
        JsonArray types = new JsonArray();
        for (JsonObject category : request.server.find("GoodsCategory", c -> string(store, "objectId").equals(string(c, "storeId"))
                && !c.has("parentCode"))) {
            types.add(category(category));
        }
        JsonObject result = new JsonObject();
        result.addProperty("storeName", string(store, "name"));
        result.add("goodsTypeList", types);
        return CloudFunctions.ok(result);
    }

    private static JsonObject goodsList(CloudFunctions.Request request, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonObject goods : request.server.find("Goods", g -> value != null && value.equals(string(g, key)))) {
            result.add(goods(goods));
        }
        return CloudFunctions.ok(result);
    }

    private static JsonObject category(JsonObject category) {
        JsonObject result = new JsonObject();
        result.addProperty("objectId", string(category, "objectId"));
        result.addProperty("name", string(category, "name"));
        return result;
    }

    /** Goods as the app reads them: id and objectId, goodsName, the stock of all sizes. */
    private static JsonObject goods(JsonObject goods) {
        JsonObject result = goods.deepCopy();
        result.addProperty("id", string(goods, "objectId"));
        result.addProperty("goodsName", string(goods, "name"));
        result.addProperty("goodsIcon", string(goods, "imageUrl"));
        JsonArray images = goods.has("carouselImg") ? goods.getAsJsonArray("carouselImg").deepCopy() : new JsonArray();
        if (images.size() == 0) {
            images.add(string(goods, "imageUrl"));
        }
        result.add("imageUrls", images);
        int stock = 0;
        for (JsonElement size : goods.getAsJsonArray("standardObj")) {
            stock += integer(size.getAsJsonObject(), "stockNum", 0);
        }
        result.addProperty("stockNum", stock);
        result.remove("createdAt");
        result.remove("updatedAt");
        return result;
    }

    /** The goods' size of that name; with no name, its only size. */
    private static JsonObject size(JsonObject goods, String name) {
        JsonArray sizes = goods.getAsJsonArray("standardObj");
        for (JsonElement size : sizes) {
            if (name == null ? sizes.size() == 1 : name.equals(string(size.getAsJsonObject(), "name"))) {
                return size.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> trolleys(CloudFunctions.Request request, java.util.function.Predicate<JsonObject> filter) {
        String userId = request.user == null ? "" : string(request.user, "objectId");
        return request.server.find("Trolley", t -> userId.equals(string(t, "user")) && !t.has("deleted")
                && (filter == null || filter.test(t)));
    }

    private static double price(LeanCloudServer server, JsonObject line) {
        JsonObject goods = server.get("Goods", string(line, "goodId"));
        JsonObject standard = goods == null ? null : size(goods, string(line, "size"));
        return standard == null ? 0 : number(standard, "price");
    }

    private static JsonObject trolley(LeanCloudServer server, JsonObject line) {
        JsonObject goods = server.get("Goods", string(line, "goodId"));
        JsonObject standard = size(goods, string(line, "size"));
        JsonObject store = server.get("Store", string(goods, "storeId"));
        JsonObject result = new JsonObject();
        result.addProperty("objectId", string(line, "objectId"));
        result.addProperty("goodId", string(line, "goodId"));
        result.addProperty("name", string(goods, "name"));
        result.addProperty("icon", string(goods, "imageUrl"));
        result.addProperty("price", number(standard, "price"));
        result.addProperty("quantity", integer(line, "quantity", 0));
        JsonArray sizes = new JsonArray();
        sizes.add(standard.deepCopy());
        result.add("standardObj", sizes);
        result.addProperty("merchantId", string(goods, "storeId"));
        result.addProperty("merchantName", store == null ? null : string(store, "name"));
        result.addProperty("goodsStatusOutOfStock", integer(standard, "stockNum", 0) < integer(line, "quantity", 0));
        return result;
    }

    private static JsonObject defaultAddress(CloudFunctions.Request request) {
        String userId = string(request.user, "objectId");
        List<JsonObject> addresses = request.server.find("ReceiverAddress", a -> userId.equals(string(a, "user")) && integer(a, "type", 0) == 2);
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    private static JsonObject address(JsonObject address) {
        JsonObject result = new JsonObject();
        result.addProperty("id", string(address, "objectId"));
        result.addProperty("name", string(address, "name"));
        result.addProperty("mobile", string(address, "mobile"));
        result.addProperty("address", string(address, "address"));
        return result;
    }

    private static boolean mobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? fallback : (int) value.getAsDouble();
    }

    private static double number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> result = new ArrayList<>();
        JsonElement value = object.get(key);
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                result.add(element == JsonNull.INSTANCE ? null : element.getAsString());
            }
        }
        return result;
    }
}
