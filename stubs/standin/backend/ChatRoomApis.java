/*
 * Loads the rooms into the server's shared map; exit removes every copy of the caller's number
 * from the room's members.
 */
package standin.backend;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend stand-in's chat-room API: the rooms and who is in them, from chatrooms.json. */
final class ChatRoomApis {

    private ChatRoomApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        JSONArray rooms = data.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            server.chatRooms.put(rooms.getJSONObject(i).getString("roomId"), rooms.getJSONObject(i));
        }
        server.api("chatroom/exit", (user, form) -> {
            JSONObject room = server.chatRooms.get(form.get("room_id"));
            if (room == null) {
                return error(2001, "聊天室不存在");
            }
            JSONArray members = room.getJSONArray("members");
            for (int i = members.length() - 1; i >= 0; i--) {
                if (members.getString(i).equals(user.getString("aiaiNum"))) {
                    members.remove(i);
                }
            }
            return ok(new JSONObject().put("room_id", room.getString("roomId")).put("currentNumber", members.length()));
        });
    }
}
