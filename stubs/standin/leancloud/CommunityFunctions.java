/*
 * Part of the LeanCloud backend stand-in written for this project (stubs/standin/leancloud): the
 * cloud functions of the community screens (cn.lanberen.smartcommunity home tab, neighbourhood
 * pickers, door-access applications, addresses, complaints and repairs, messages). Data
 * (seed-community.json): Area (cities parentCode 0, their districts), Neighborhood, Floor (room
 * names), RoomMember (a user's place in a room: useKind 1 admin .. 4 tenant, status 0 waiting,
 * 1 approved, 2 refused, endTime), Menu, Advert, Information (messages to a user), Feedback,
 * NhApply. A user's neighbourhoods are _User nhIds, the current one nhId.
 */
package standin.leancloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers named handlers with CloudFunctions.define that read and change JSON records held by
 * LeanCloudServer (find, get, create, touch) and answer through CloudFunctions.ok, or through fail
 * with a code and message. Handlers that need the caller return 211 when request.user is null. A
 * user's joined neighbourhoods are kept as a copied nhIds array, which addMyNeighbor caps at
 * three, and the current one as nhId. A door-access application stores a RoomMember with status 0;
 * when the room has a valid admin, inform stores and pushes a type 11 message, and
 * handleInformation then sets the member's status, giving an agreed member an endTime a year
 * ahead.
 */
final class CommunityFunctions {
    static final long DAY = 24 * 60 * 60 * 1000L;
    /** A member approved by the room's admin may open the door for a year. */
    static final long MEMBER_VALIDITY = 365 * DAY;
    static final int MAX_MY_MENUS = 7;
    static final int MAX_MY_NHS = 3;
    /** The action AlarmReceiver takes pushes with. */
    static final String PUSH_ACTION = "cn.lanberen.smartcommunity.action.ALARM";
    static final String[] FEED_TYPES = {"", "表扬", "投诉", "建议", "公共报修", "家庭报修", "咨询"};
    static final String[] USE_KINDS = {"", "管理员", "成员", "亲属", "租客"};

    private CommunityFunctions() {
    }

    static void define() {
        // ---- cities, districts, neighbourhoods ----
        // {} -> the hot cities first (group 热门城市), then every city by its letter
        CloudFunctions.define("getCityList", request -> {
            JsonArray result = new JsonArray();
            for (JsonElement city : areas(request.server, 0)) {
                if (request.server.get("Area", city.getAsJsonObject().get("id").getAsString()).has("hot")) {
                    JsonObject hot = city.getAsJsonObject().deepCopy();
                    hot.addProperty("firstLetter", "热门城市");
                    result.add(hot);
                }
            }
            result.addAll(areas(request.server, 0));
            return CloudFunctions.ok(result);
        });
        CloudFunctions.define("getAreaList", request -> CloudFunctions.ok(areas(request.server, integer(request.params, "areaCode", -1))));
        CloudFunctions.define("getNhList", request -> {
            int areaCode = integer(request.params, "areaCode", -1);
            JsonArray result = new JsonArray();
            for (JsonObject nh : request.server.find("Neighborhood", n -> integer(n, "areaCode", 0) == areaCode)) {
                result.add(neighborhood(request.server, nh, null));
            }
            return CloudFunctions.ok(result);
        });
        // {centerX: latitude, centerY: longitude} -> the neighbourhoods within 5 km, nearest first
        CloudFunctions.define("getNearNeighborhood", request -> {
            double lat = request.params.get("centerX").getAsDouble();
            double lng = request.params.get("centerY").getAsDouble();
            List<JsonObject> near = request.server.find("Neighborhood", n -> distance(n, lat, lng) < 5000);
            near.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
            JsonArray result = new JsonArray();
            for (JsonObject nh : near) {
                JsonObject item = new JsonObject();
                item.addProperty("id", string(nh, "objectId"));
                item.addProperty("name", string(nh, "name"));
                item.addProperty("firstLetter", "附近小区");
                item.addProperty("code", 0);
                result.add(item);
            }
            return CloudFunctions.ok(result);
        });
        // {id} -> the user joins the neighbourhood and makes it the current one
        CloudFunctions.define("addMyNeighbor", request -> {
            JsonObject nh = request.server.get("Neighborhood", request.string("id"));
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            } else if (nh == null) {
                return CloudFunctions.fail(404, "小区不存在");
            }
            JsonArray nhIds = nhIds(request.user);
            if (!nhIds.contains(nh.get("objectId"))) {
                if (nhIds.size() >= MAX_MY_NHS) {
                    return CloudFunctions.fail(400, "最多加入" + MAX_MY_NHS + "个小区");
                }
                nhIds.add(nh.get("objectId"));
            }
            request.user.add("nhIds", nhIds);
            request.user.add("nhId", nh.get("objectId"));
            request.server.touch(request.user);
            return CloudFunctions.ok(neighborhood(request.server, nh, request.user));
        });
        CloudFunctions.define("getMyNhList", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonArray list = new JsonArray();
            for (JsonElement id : nhIds(request.user)) {
                JsonObject nh = request.server.get("Neighborhood", id.getAsString());
                if (nh != null) {
                    list.add(neighborhood(request.server, nh, request.user));
                }
            }
            JsonObject result = new JsonObject();
            result.add("nhList", list);
            result.addProperty("mainNh", string(request.user, "nhId"));
            return CloudFunctions.ok(result);
        });
        CloudFunctions.define("changeMyNhs", request -> {
            String id = request.string("newNhId");
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            } else if (id == null || !nhIds(request.user).contains(request.params.get("newNhId"))) {
                return CloudFunctions.fail(404, "未加入该小区");
            }
            request.user.addProperty("nhId", id);
            request.server.touch(request.user);
            return CloudFunctions.ok(null);
        });
        CloudFunctions.define("quitNhs", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonArray nhIds = nhIds(request.user);
            if (!nhIds.remove(request.params.get("id"))) {
                return CloudFunctions.fail(404, "未加入该小区");
            }
            request.user.add("nhIds", nhIds);
            if (request.string("id").equals(string(request.user, "nhId"))) {
                request.user.add("nhId", nhIds.size() > 0 ? nhIds.get(0) : null);
            }
            request.server.touch(request.user);
            return CloudFunctions.ok(null);
        });
        CloudFunctions.define("getNhDetail", request -> {
            JsonObject nh = request.server.get("Neighborhood", request.string("id"));
            return nh == null ? CloudFunctions.fail(404, "小区不存在") : CloudFunctions.ok(neighborhood(request.server, nh, request.user));
        });
        CloudFunctions.define("applyNewNeighbor", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            } else if (empty(request.string("name")) || empty(request.string("address"))) {
                return CloudFunctions.fail(400, "请填写小区名称和地址");
            }
            JsonObject apply = request.params.deepCopy();
            apply.addProperty("userId", string(request.user, "objectId"));
            apply.addProperty("status", 0);
            request.server.create("NhApply", apply);
            return CloudFunctions.ok(null);
        });

        // ---- door access applications and addresses ----
        CloudFunctions.define("getFloorList", request -> {
            String nhId = request.string("nhId");
            JsonArray result = new JsonArray();
            for (JsonObject floor : request.server.find("Floor", f -> string(f, "nhId").equals(nhId))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", string(floor, "objectId"));
                item.addProperty("floorName", string(floor, "floorName"));
                result.add(item);
            }
            return CloudFunctions.ok(result);
        });
        CloudFunctions.define("getRoomList", request -> {
            JsonObject floor = request.server.get("Floor", request.string("floorId"));
            return floor == null ? CloudFunctions.fail(404, "楼栋不存在") : CloudFunctions.ok(floor.get("rooms"));
        });
        // {nhId[, roomInfo]} -> the user's latest approved place (in that room), or no result
        CloudFunctions.define("getMyLockEndTime", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            String roomInfo = request.string("roomInfo");
            JsonObject best = null;
            for (JsonObject m : members(request.server, request.string("nhId"), roomInfo, 1)) {
                if (string(request.user, "objectId").equals(string(m, "userId"))
                        && (best == null || m.get("endTime").getAsLong() > best.get("endTime").getAsLong())) {
                    best = m;
                }
            }
            return CloudFunctions.ok(best == null ? null : member(best));
        });
        // {nhId, roomInfo} -> the room's admin whose access is still valid, or no result
        CloudFunctions.define("isHasAdmin", request -> {
            JsonObject admin = admin(request.server, request.string("nhId"), request.string("roomInfo"));
            return CloudFunctions.ok(admin == null ? null : member(admin));
        });
        // {nhId, roomInfo, useKind, mobileIdentification, realName}: an admin application waits for
        // the property; a member's goes to the room's admin as a message (type 11)
        CloudFunctions.define("applyDoorControl", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            String nhId = request.string("nhId");
            String roomInfo = request.string("roomInfo");
            int useKind = integer(request.params, "useKind", 0);
            JsonObject nh = request.server.get("Neighborhood", nhId);
            JsonObject admin = admin(request.server, nhId, roomInfo);
            if (nh == null || roomInfo == null || useKind < 1 || useKind > 4) {
                return CloudFunctions.fail(400, "参数错误");
            } else if (empty(request.string("realName")) || empty(request.string("mobileIdentification"))) {
                return CloudFunctions.fail(400, "请填写真实姓名");
            } else if ((useKind == 1) != (admin == null)) {
                return CloudFunctions.fail(409, useKind == 1 ? "该房间已有管理员" : "该房间还没有管理员");
            }
            for (JsonObject m : members(request.server, nhId, roomInfo, 0)) {
                if (string(request.user, "objectId").equals(string(m, "userId"))) {
                    return CloudFunctions.fail(409, "已提交申请，请等待审核");
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("nhId", nhId);
            m.addProperty("roomInfo", roomInfo);
            m.addProperty("userId", string(request.user, "objectId"));
            m.addProperty("mobile", string(request.user, "mobilePhoneNumber"));
            m.addProperty("realName", request.string("realName"));
            m.addProperty("mobileIdentification", request.string("mobileIdentification"));
            m.addProperty("useKind", useKind);
            m.addProperty("status", 0);
            m.addProperty("endTime", 0L);
            request.server.create("RoomMember", m);
            request.user.addProperty("realName", request.string("realName"));
            request.server.touch(request.user);
            JsonObject result = member(m);
            result.addProperty("roomInfo", roomInfo);
            if (admin != null) {
                result.addProperty("adminMobile", string(admin, "mobile"));
                result.addProperty("timeLimit", 24);
                String address = string(nh, "name") + roomInfo.replace(',', '-');
                JsonObject message = new JsonObject();
                message.addProperty("toUser", string(admin, "userId"));
                message.addProperty("type", 11);
                message.addProperty("title", "门禁申请");
                message.addProperty("breviary", request.string("realName") + "申请成为" + address + "的" + USE_KINDS[useKind]);
                message.addProperty("name", request.string("realName"));
                message.addProperty("phoneNumber", string(request.user, "mobilePhoneNumber"));
                message.addProperty("address", address);
                message.addProperty("memberType", USE_KINDS[useKind]);
                message.addProperty("applyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
                message.addProperty("memberId", string(m, "objectId"));
                inform(request.server, message);
            }
            return CloudFunctions.ok(result);
        });
        // {} -> the user's places: nhName, roomInfo "floor-room", useKind, endTime
        CloudFunctions.define("getMyAddressList", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonArray result = new JsonArray();
            for (JsonObject m : request.server.find("RoomMember", m -> integer(m, "status", 0) == 1
                    && string(request.user, "objectId").equals(string(m, "userId")))) {
                JsonObject nh = request.server.get("Neighborhood", string(m, "nhId"));
                JsonObject item = member(m);
                item.addProperty("nhName", nh == null ? "" : string(nh, "name"));
                item.addProperty("roomInfo", string(m, "roomInfo").replace(',', '-'));
                result.add(item);
            }
            return CloudFunctions.ok(result);
        });

        // ---- messages ----
        // {page (from 1), rows} -> the user's messages, latest first, and their count
        CloudFunctions.define("getInformationList", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            List<JsonObject> messages = messages(request.server, request.user);
            messages.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
            return CloudFunctions.ok(page(messages, request.params, CommunityFunctions::message));
        });
        CloudFunctions.define("getInformationDetail", request -> {
            JsonObject message = request.server.get("Information", request.string("id"));
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            } else if (message == null || !string(request.user, "objectId").equals(string(message, "toUser"))) {
                return CloudFunctions.fail(404, "消息不存在");
            }
            message.addProperty("read", true);
            request.server.touch(message);
            return CloudFunctions.ok(message(message));
        });
        CloudFunctions.define("getInformationUnread", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            int unread = 0;
            for (JsonObject message : messages(request.server, request.user)) {
                unread += message.has("read") && message.get("read").getAsBoolean() ? 0 : 1;
            }
            return CloudFunctions.ok(new com.google.gson.JsonPrimitive(unread));
        });
        // {id, mobileIdentification, realName?, btn}: an admin answers an application (type 11),
        // an invitee an invitation (type 17); the message keeps the answer (status 1 agreed, 2 refused)
        CloudFunctions.define("handleInformation", request -> {
            JsonObject message = request.server.get("Information", request.string("id"));
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            } else if (message == null || !string(request.user, "objectId").equals(string(message, "toUser"))) {
                return CloudFunctions.fail(404, "消息不存在");
            } else if (integer(message, "status", 0) != 0) {
                return CloudFunctions.fail(409, "该消息已处理");
            }
            boolean agree = request.params.get("btn").getAsBoolean();
            JsonObject m = request.server.get("RoomMember", string(message, "memberId"));
            if (m == null) {
                return CloudFunctions.fail(404, "申请不存在");
            }
            if (agree && integer(message, "type", 0) == 17) {
                if (empty(request.string("mobileIdentification"))) {
                    return CloudFunctions.fail(400, "缺少手机标识");
                }
                String realName = request.string("realName") != null ? request.string("realName") : string(request.user, "realName");
                if (empty(realName)) {
                    return CloudFunctions.fail(400, "请填写真实姓名");
                }
                m.addProperty("userId", string(request.user, "objectId"));
                m.addProperty("mobileIdentification", request.string("mobileIdentification"));
                m.addProperty("realName", realName);
                request.user.addProperty("realName", realName);
            }
            m.addProperty("status", agree ? 1 : 2);
            m.addProperty("endTime", agree ? System.currentTimeMillis() + MEMBER_VALIDITY : 0L);
            request.server.touch(m);
            message.addProperty("status", agree ? 1 : 2);
            message.addProperty("read", true);
            request.server.touch(message);
            JsonObject result = message(message);
            if (agree && integer(message, "type", 0) == 17) {
                JsonArray nhIds = nhIds(request.user);
                if (!nhIds.contains(m.get("nhId"))) {
                    nhIds.add(m.get("nhId"));
                }
                request.user.add("nhIds", nhIds);
                request.user.add("nhId", m.get("nhId"));
                request.server.touch(request.user);
                result.addProperty("mainNh", string(m, "nhId"));
            }
            return CloudFunctions.ok(result);
        });

        // ---- complaints, repairs and advice ----
        CloudFunctions.define("addFeedBack", request -> {
            int type = integer(request.params, "type", 0);
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            } else if (empty(request.string("content")) || type < 1 || type >= FEED_TYPES.length) {
                return CloudFunctions.fail(400, "请填写内容并选择类型");
            } else if (request.server.get("Neighborhood", request.string("nhNo")) == null) {
                return CloudFunctions.fail(404, "小区不存在");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", string(request.user, "objectId"));
            feedback.addProperty("nhNo", request.string("nhNo"));
            feedback.addProperty("propertyId", request.string("propertyId"));
            feedback.addProperty("content", request.string("content"));
            feedback.addProperty("picture", request.string("picture"));
            feedback.addProperty("type", type);
            feedback.addProperty("openTime", format(System.currentTimeMillis()));
            return CloudFunctions.ok(feedback(request.server.create("Feedback", feedback)));
        });
        // {page (from 1), rows, type: [kinds]} -> the user's records of those kinds, latest first
        CloudFunctions.define("feedList", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonArray types = request.params.has("type") && request.params.get("type").isJsonArray()
                    ? request.params.getAsJsonArray("type") : new JsonArray();
            List<JsonObject> records = request.server.find("Feedback", f -> string(request.user, "objectId").equals(string(f, "userId"))
                    && types.contains(f.get("type")));
            records.sort((a, b) -> string(b, "openTime").compareTo(string(a, "openTime")));
            return CloudFunctions.ok(page(records, request.params, CommunityFunctions::feedback));
        });
        CloudFunctions.define("feedDetail", request -> {
            JsonObject feedback = request.server.get("Feedback", request.string("id"));
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            } else if (feedback == null || !string(request.user, "objectId").equals(string(feedback, "userId"))) {
                return CloudFunctions.fail(404, "记录不存在");
            }
            return CloudFunctions.ok(feedback(feedback));
        });

        // ---- home tab: adverts and menus ----
        CloudFunctions.define("getAdvert", request -> {
            int type = integer(request.params, "type", 1);
            JsonArray result = new JsonArray();
            for (JsonObject advert : request.server.find("Advert", a -> integer(a, "type", 0) == type)) {
                JsonObject item = new JsonObject();
                item.addProperty("url", string(advert, "url"));
                result.add(item);
            }
            return CloudFunctions.ok(result);
        });
        // {type} -> the three home pages: wisdom and service menus, and the content menus the user
        // chose (setMyMenu) or the defaults, followed by 更多
        CloudFunctions.define("getMyMenuList", request -> {
            JsonObject result = new JsonObject();
            result.add("wisdomMenus", menus(request.server, "wisdom"));
            result.add("serviceMenus", menus(request.server, "service"));
            JsonArray content = new JsonArray();
            JsonElement mine = request.user == null ? null : request.user.get("myMenus");
            if (mine != null) {
                for (JsonElement id : mine.getAsJsonArray()) {
                    JsonObject menu = request.server.get("Menu", id.getAsString());
                    if (menu != null) {
                        content.add(menu(menu));
                    }
                }
            } else {
                for (JsonObject menu : request.server.find("Menu", m -> integer(m, "level", 0) == 3
                        && m.has("isDefault") && m.get("isDefault").getAsBoolean())) {
                    content.add(menu(menu));
                }
            }
            content.addAll(menus(request.server, "content"));
            result.add("contentMenus", content);
            return CloudFunctions.ok(result);
        });
        // {nhId, type, level[, code, hasAllBtn]}: level 2 the classes of category type, level 3
        // the stores of class type (all classes when type is empty)
        CloudFunctions.define("getMenuList", request -> {
            int level = integer(request.params, "level", 0);
            String type = request.string("type") == null ? "" : request.string("type");
            JsonArray result = new JsonArray();
            for (JsonObject menu : request.server.find("Menu", m -> integer(m, "level", 0) == level && !m.has("tab"))) {
                String key = level == 2 ? String.valueOf(integer(menu, "category", 0)) : string(menu, "parentCategory");
                if (type.isEmpty() || type.equals(key)) {
                    result.add(menu(menu));
                }
            }
            return CloudFunctions.ok(result);
        });
        // {type, services: [ids]} -> keeps the user's content menus (at most 7) and answers them
        CloudFunctions.define("setMyMenu", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            JsonArray services = request.params.has("services") ? request.params.getAsJsonArray("services") : new JsonArray();
            if (services.size() > MAX_MY_MENUS) {
                return CloudFunctions.fail(400, "最多添加" + MAX_MY_MENUS + "个");
            }
            JsonArray result = new JsonArray();
            for (JsonElement id : services) {
                JsonObject menu = request.server.get("Menu", id.getAsString());
                if (menu == null) {
                    return CloudFunctions.fail(404, "菜单不存在");
                }
                result.add(menu(menu));
            }
            request.user.add("myMenus", services);
            request.server.touch(request.user);
            return CloudFunctions.ok(result);
        });
    }

    // ---- helpers ----

    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static int integer(JsonObject object, String key, int def) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : def;
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    private static JsonArray nhIds(JsonObject user) {
        return user.has("nhIds") ? user.getAsJsonArray("nhIds").deepCopy() : new JsonArray();
    }

    private static JsonArray areas(LeanCloudServer server, int parentCode) {
        List<JsonObject> areas = server.find("Area", a -> integer(a, "parentCode", 0) == parentCode);
        areas.sort((a, b) -> string(a, "firstLetter").compareTo(string(b, "firstLetter")));
        JsonArray result = new JsonArray();
        for (JsonObject area : areas) {
            JsonObject item = new JsonObject();
            item.addProperty("id", string(area, "objectId"));
            item.addProperty("name", string(area, "name"));
            item.addProperty("firstLetter", string(area, "firstLetter"));
            item.addProperty("code", integer(area, "code", 0));
            result.add(item);
        }
        return result;
    }

    private static double distance(JsonObject nh, double lat, double lng) {
        double dLat = Math.toRadians(nh.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(nh.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    /** A neighbourhood as the app reads it; with a user, the rooms the user may use there. */
    private static JsonObject neighborhood(LeanCloudServer server, JsonObject nh, JsonObject user) {
        JsonObject result = nh.deepCopy();
        result.remove("lat");
        result.remove("lng");
        if (user != null) {
            JsonArray rooms = new JsonArray();
            for (JsonObject m : members(server, string(nh, "objectId"), null, 1)) {
                if (string(user, "objectId").equals(string(m, "userId"))) {
                    JsonObject room = new JsonObject();
                    room.addProperty("id", string(m, "objectId"));
                    room.addProperty("text", string(nh, "name") + string(m, "roomInfo").replace(',', '-'));
                    room.addProperty("roomInfo", string(m, "roomInfo"));
                    rooms.add(room);
                }
            }
            result.add("roomList", rooms);
        }
        return result;
    }

    /** The places in a neighbourhood (and room, when given) with that status. */
    private static List<JsonObject> members(LeanCloudServer server, String nhId, String roomInfo, int status) {
        return server.find("RoomMember", m -> string(m, "nhId").equals(nhId) && integer(m, "status", 0) == status
                && (roomInfo == null || roomInfo.equals(string(m, "roomInfo"))));
    }

    private static JsonObject admin(LeanCloudServer server, String nhId, String roomInfo) {
        for (JsonObject m : members(server, nhId, roomInfo, 1)) {
            if (integer(m, "useKind", 0) == 1 && m.get("endTime").getAsLong() > System.currentTimeMillis()) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject member(JsonObject m) {
        JsonObject item = new JsonObject();
        item.addProperty("id", string(m, "objectId"));
        item.addProperty("useKind", integer(m, "useKind", 0));
        item.addProperty("endTime", m.get("endTime").getAsLong());
        item.addProperty("mobile", string(m, "mobile"));
        item.addProperty("realName", string(m, "realName"));
        return item;
    }

    private static List<JsonObject> messages(LeanCloudServer server, JsonObject user) {
        return server.find("Information", i -> string(user, "objectId").equals(string(i, "toUser")));
    }

    /** Stores a message to a user and pushes it there (AlarmReceiver opens its detail). */
    static void inform(LeanCloudServer server, JsonObject message) {
        message.addProperty("time", System.currentTimeMillis());
        message.addProperty("status", 0);
        server.create("Information", message);
        JsonObject data = new JsonObject();
        data.addProperty("action", PUSH_ACTION);
        data.addProperty("title", string(message, "title"));
        data.addProperty("content", string(message, "breviary"));
        data.addProperty("toUser", string(message, "toUser"));
        data.addProperty("type", integer(message, "type", 0));
        data.addProperty("msgObjId", string(message, "objectId"));
        server.push(string(message, "toUser"), data, null);
    }

    private static JsonObject message(JsonObject message) {
        JsonObject item = message.deepCopy();
        item.addProperty("id", string(message, "objectId"));
        // an application or invitation still waiting for its answer
        int type = integer(message, "type", 0);
        item.addProperty("isOperation", (type == 11 || type == 17) && integer(message, "status", 0) == 0);
        return item;
    }

    private static JsonObject feedback(JsonObject feedback) {
        JsonObject item = new JsonObject();
        item.addProperty("id", string(feedback, "objectId"));
        item.addProperty("typeString", FEED_TYPES[integer(feedback, "type", 0)]);
        item.addProperty("openTime", string(feedback, "openTime"));
        item.addProperty("content", string(feedback, "content"));
        JsonArray pictures = new JsonArray();
        String picture = string(feedback, "picture");
        if (!empty(picture)) {
            for (String url : picture.split(",")) {
                pictures.add(url);
            }
        }
        item.add("picture", pictures);
        item.addProperty("reply", string(feedback, "reply"));
        item.addProperty("replyTime", string(feedback, "replyTime"));
        return item;
    }

    private static JsonArray menus(LeanCloudServer server, String tab) {
        JsonArray result = new JsonArray();
        for (JsonObject menu : server.find("Menu", m -> tab.equals(string(m, "tab")))) {
            result.add(menu(menu));
        }
        return result;
    }

    private static JsonObject menu(JsonObject menu) {
        JsonObject item = menu.deepCopy();
        item.addProperty("id", string(menu, "objectId"));
        return item;
    }

    /** One page {result, count} of the list, as {page (from 1), rows} ask. */
    private static JsonObject page(List<JsonObject> list, JsonObject params, java.util.function.Function<JsonObject, JsonObject> item) {
        int page = integer(params, "page", 1);
        int rows = integer(params, "rows", 10);
        JsonArray result = new JsonArray();
        for (int i = Math.max(0, (page - 1) * rows); i < Math.min(list.size(), page * rows); i++) {
            result.add(item.apply(list.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        reply.addProperty("count", list.size());
        return reply;
    }
}
