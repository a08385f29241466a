package standin.backend;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend stand-in's feedback API: a user's ticket with a page of its replies. */
final class FeedbackApis {

    private FeedbackApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        JSONArray tickets = data.getJSONArray("tickets");
        server.api("feedback/detail", (user, form) -> {
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject ticket = tickets.getJSONObject(i);
                if (ticket.getString("feedbackId").equals(form.get("feedback_id"))
                        && ticket.getString("aiaiNum").equals(user.getString("aiaiNum"))) {
                    JSONArray pics = new JSONArray();
                    for (int p = 0; p < ticket.getJSONArray("pics").length(); p++) {
                        pics.put(server.url() + "files/" + ticket.getJSONArray("pics").getString(p));
                    }
                    JSONArray comments = ticket.getJSONArray("comments");
                    int size = Integer.parseInt(form.get("page_size"));
                    int from = Integer.parseInt(form.get("page_index")) * size;
                    JSONArray page = new JSONArray();
                    for (int c = from; c < Math.min(from + size, comments.length()); c++) {
                        page.put(comments.get(c));
                    }
                    return ok(new JSONObject().put("feedbackId", ticket.getString("feedbackId"))
                            .put("content", ticket.getString("content")).put("classId", ticket.getInt("classId"))
                            .put("createTiem", ticket.getString("createTiem")).put("feedbackPicList", pics)
                            .put("feedbackCommentList", page).put("is_end", from + size >= comments.length() ? 1 : 0));
                }
            }
            return error(1005, "反馈不存在");
        });
    }
}
