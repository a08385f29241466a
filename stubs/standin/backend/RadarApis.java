package standin.backend;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;
import static standin.backend.BackendServer.publicView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend stand-in's radar: who may use it, the radar on or off, the users of a gender whose
 * radar is on, and the users' dating moods. The people are the accounts and the users of the data.
 */
final class RadarApis {

    private RadarApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        JSONArray others = data.getJSONArray("users");
        for (int i = 0; i < others.length(); i++) {
            server.numbered(others.getJSONObject(i).getString("aiaiNum"));
        }
        server.api("radar/check", (user, form) -> switchRadar(user, form, 1));
        server.api("radar/open", (user, form) -> switchRadar(user, form, 1));
        server.api("radar/close", (user, form) -> switchRadar(user, form, 0));
        server.api("radar/list", (user, form) -> {
            JSONArray found = new JSONArray();
            for (JSONObject other : people(server, others, user, form)) {
                if (found.length() < 10 && other.optInt("radarSwitch") == 1
                        && matches(other, Integer.parseInt(form.get("tag_type")), form.get("tag"))) {
                    found.put(publicView(other));
                }
            }
            return ok(new JSONObject().put("data", found));
        });
        server.api("mood/list", (user, form) -> {
            String tag = form.get("tag");
            List<JSONObject> moods = new ArrayList<>();
            for (JSONObject other : people(server, others, user, form)) {
                if (!other.optString("mood").isEmpty() && other.optInt("moodSwitch", 1) == 1
                        && (tag == null || tag.isEmpty() || matches(other, 1, tag))) {
                    moods.add(other);
                }
            }
            int size = Integer.parseInt(form.get("page_size"));
            JSONArray page = new JSONArray();
            for (int i = Integer.parseInt(form.get("page_index")) * size; i < moods.size() && page.length() < size; i++) {
                page.put(publicView(moods.get(i)));
            }
            return ok(new JSONObject().put("content", user.optString("mood")).put("is_first", user.has("mood") ? 0 : 1)
                    .put("switch", user.optInt("moodSwitch", 1)).put("list", page));
        });
    }

    /**
     * Switches the user's radar. Switching it on takes a bound toy the phone knows (its address),
     * or the VIP permission 64, which needs no toy.
     */
    private static JSONObject switchRadar(JSONObject user, BackendServer.Form form, int on) throws JSONException {
        String mac = form.get("mac");
        if (on == 1 && (user.optInt("vipPermission") & 64) == 0 && (user.optInt("realBind") == 0 || mac == null || mac.isEmpty())) {
            return error(2001, "请先连接您的设备");
        }
        user.put("radarSwitch", on);
        return ok(new JSONObject().put("radarSwitch", on));
    }

    /** The other people of the requested gender. */
    private static List<JSONObject> people(BackendServer server, JSONArray others, JSONObject user, BackendServer.Form form)
            throws JSONException {
        List<JSONObject> all = server.users();
        for (int i = 0; i < others.length(); i++) {
            all.add(others.getJSONObject(i));
        }
        List<JSONObject> people = new ArrayList<>();
        for (JSONObject other : all) {
            if (other != user && String.valueOf(other.optInt("gender")).equals(form.get("gender"))) {
                people.add(other);
            }
        }
        return people;
    }

    /**
     * Whether a user has the label: type 0 any; 1 a community label; the VIP labels 2 VIP, 3 angel,
     * 4 certified, 5 with a toy, 6 with a mood.
     */
    private static boolean matches(JSONObject user, int type, String tag) throws JSONException {
        switch (type) {
            case 0:
                return true;
            case 1:
                JSONArray labels = user.optJSONArray("labels");
                for (int i = 0; labels != null && i < labels.length(); i++) {
                    if (labels.getString(i).equals(tag)) {
                        return true;
                    }
                }
                return false;
            case 2:
                return user.optInt("isVip") == 1;
            case 3:
                return user.optInt("isVip") == 2;
            case 4:
                return user.optInt("certificteStatue") == 2;
            case 5:
                return user.optInt("realBind") == 1;
            default:
                return !user.optString("mood").isEmpty();
        }
    }
}
