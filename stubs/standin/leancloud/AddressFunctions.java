/*
 * Part of the LeanCloud backend stand-in written for this project (stubs/standin/leancloud): the
 * user's addresses (cn.lanberen.smartcommunity AddressManageActivity): each RoomMember object is a
 * room of a neighbourhood the user may open, with the user's kind there (1 owner, 2 member,
 * 3 relative, 4 tenant) and its end time (seed: seed-address.json).
 */
package standin.leancloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class AddressFunctions {
    static final String ROOM_MEMBER = "RoomMember";

    private AddressFunctions() {
    }

    static void define() {
        // {} -> id (the room), nhName, roomInfo, useKind, endTime of each of the user's rooms
        CloudFunctions.define("getMyAddressList", request -> {
            if (request.user == null) {
                return CloudFunctions.fail(211, "Could not find user.");
            }
            String userId = request.user.get("objectId").getAsString();
            JsonArray result = new JsonArray();
            for (JsonObject member : request.server.find(ROOM_MEMBER, m -> userId.equals(m.get("user").getAsString()))) {
                JsonObject address = new JsonObject();
                address.add("id", member.get("roomId"));
                address.add("nhName", member.get("nhName"));
                address.add("roomInfo", member.get("roomInfo"));
                address.add("useKind", member.get("useKind"));
                address.add("endTime", member.get("endTime"));
                result.add(address);
            }
            return CloudFunctions.ok(result);
        });
    }
}
