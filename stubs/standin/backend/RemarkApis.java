package standin.backend;

import static standin.backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/** The backend stand-in's remark-name API: the names each user gave others, from remarks.json. */
final class RemarkApis {

    private RemarkApis() {
    }

    static void install(BackendServer server) throws IOException, JSONException {
        JSONObject remarks = BackendServer.data("remarks.json");
        server.api("remark/list", (user, form) -> {
            JSONObject mine = remarks.optJSONObject(user.getString("aiaiNum"));
            JSONArray list = new JSONArray();
            for (Iterator<String> it = mine == null ? null : mine.keys(); it != null && it.hasNext(); ) {
                String aiaiNum = it.next();
                list.put(new JSONObject().put("aiaiNum", aiaiNum).put("remarkName", mine.getString(aiaiNum)));
            }
            return ok(new JSONObject().put("remarks", list));
        });
    }
}
