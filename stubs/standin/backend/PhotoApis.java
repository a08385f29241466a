package standin.backend;

import static standin.backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** The backend stand-in's ID-photo lists: pages by index or by publish time, filtered by a label. */
final class PhotoApis {

    private PhotoApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        for (Iterator<String> it = data.getJSONObject("users").keys(); it.hasNext(); ) {
            server.numbered(it.next());
        }
        server.api("photo/id_photo_list", (user, form) -> {
            List<JSONObject> photos = photos(server, data, user, form);
            int size = Integer.parseInt(form.get("page_size"));
            int from = Integer.parseInt(form.get("page_index")) * size;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(from + size, photos.size()); i++) {
                page.put(photos.get(i));
            }
            return ok(new JSONObject().put("is_end", from + size >= photos.size() ? 1 : 0).put("list", page));
        });
        server.api("photo/id_photos", (user, form) -> {
            List<JSONObject> photos = photos(server, data, user, form);
            String lastTime = form.get("last_time");
            JSONArray page = new JSONArray();
            for (JSONObject photo : photos) {
                if (page.length() < Integer.parseInt(form.get("page_size"))
                        && (lastTime.isEmpty() || photo.getString("photoPublishTime").compareTo(lastTime) < 0)) {
                    page.put(photo);
                }
            }
            return ok(new JSONObject().put("allcount", photos.size()).put("photo_list", page));
        });
    }

    /** The photos with the request's label (every photo for label type 0), newest first, as the viewer sees them. */
    private static List<JSONObject> photos(BackendServer server, JSONObject data, JSONObject viewer, BackendServer.Form form)
            throws JSONException {
        boolean everyLabel = "0".equals(form.get("tag_type"));
        List<String> followed = Arrays.asList(data.getJSONObject("follows").optString(viewer.getString("aiaiNum")).split(","));
        JSONArray all = data.getJSONArray("photos");
        List<JSONObject> photos = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONArray photo = all.getJSONArray(i);
            if (everyLabel || photo.getString(3).equals(form.get("tag"))) {
                String aiaiNum = photo.getString(1);
                JSONObject owner = new JSONObject(data.getJSONObject("users").getJSONObject(aiaiNum).toString())
                        .put("aiaiNum", aiaiNum).put("isFollow", followed.contains(aiaiNum) ? 1 : 0);
                photos.add(new JSONObject().put("photoId", photo.getString(0)).put("photoPublishTime", photo.getString(2))
                        .put("photoUrl", server.url() + "files/" + data.getString("image")).put("userinfo", owner));
            }
        }
        return photos;
    }
}
