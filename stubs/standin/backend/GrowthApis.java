package standin.backend;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Random;

/**
 * The backend stand-in's growth APIs: level and tasks, the once-a-day check-in with its lottery,
 * the VIP status, and the global notices paged by the last message id.
 */
final class GrowthApis {

    private GrowthApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        JSONArray levels = data.getJSONArray("levels");
        JSONObject experience = data.getJSONObject("experience");
        JSONObject progress = data.getJSONObject("progress");
        JSONArray prizes = data.getJSONArray("prizes");
        JSONObject checkIns = server.checkIns;
        Random random = new Random();

        server.api("user/task_detail", (user, form) -> {
            String id = user.getString("aiaiNum");
            int exp = experience.optInt(id);
            int level = 0;
            while (level < levels.length() && levels.getInt(level) <= exp) {
                level++;
            }
            boolean top = level == levels.length();
            JSONObject levelDetail = new JSONObject().put("level", level).put("experience", exp)
                    .put("next_level", top ? level : level + 1).put("next_level_exp", top ? 0 : levels.getInt(level));
            JSONObject done = progress.optJSONObject(id);
            JSONObject checkIn = checkIns.optJSONObject(id);
            boolean checkedIn = BackendServer.checkedInToday(checkIn);
            JSONArray limit = new JSONArray();
            JSONArray daily = new JSONArray();
            for (String list : new String[]{"limitTasks", "dailyTasks"}) {
                JSONArray tasks = data.getJSONArray(list);
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject task = new JSONObject(tasks.getJSONObject(i).toString());
                    String anchor = task.getString("anchor");
                    int count = "user_sign_in".equals(anchor) ? (checkedIn ? 1 : 0) : done == null ? 0 : done.optInt(anchor);
                    task.put("finishCount", count).put("experience", task.getInt("taskExperience"))
                            .put("exp_total", count * task.getInt("taskExperience"))
                            .put("finishStatus", count >= task.getInt("maxFinish") ? 1 : 0);
                    (list.equals("limitTasks") ? limit : daily).put(task);
                }
            }
            return ok(new JSONObject().put("level_detail", levelDetail)
                    .put("task_detail", new JSONObject().put("limit_task", limit).put("daily_task", daily)));
        });

        server.api("user/daily_attendance", (user, form) -> {
            String id = user.getString("aiaiNum");
            LocalDate today = LocalDate.now();
            JSONObject last = checkIns.optJSONObject(id);
            if (BackendServer.checkedInToday(last)) {
                return error(2001, "今天已经签到过了");
            }
            int days = last != null && last.getString("date").equals(today.minusDays(1).toString()) ? last.getInt("days") + 1 : 1;
            checkIns.put(id, new JSONObject().put("date", today.toString()).put("days", days));
            JSONObject prize = prizes.getJSONObject(random.nextInt(prizes.length()));
            experience.put(id, experience.optInt(id) + signExperience(days) + prize.getInt("experience"));
            // finish_status 1 (the day's draw already had) never comes here: a second check-in is refused above.
            return ok(new JSONObject().put("current_exp", signExperience(days)).put("next_exp", signExperience(days + 1))
                    .put("finish_count", days).put("finish_status", 0).put("prize_list", prizes)
                    .put("lottery_result", prize));
        });

        server.api("user/vip_status", (user, form) -> {
            JSONObject status = data.getJSONObject("vipStatus").optJSONObject(user.getString("aiaiNum"));
            return ok(status != null ? status : new JSONObject().put("had_combo", 0));
        });

        server.api("notice/list", (user, form) -> {
            JSONArray notices = data.getJSONArray("notices");
            int type = Integer.parseInt(form.get("type"));
            int pageSize = Integer.parseInt(form.get("page_size"));
            String lastMsgId = form.get("last_msg_id");
            boolean started = lastMsgId == null || lastMsgId.isEmpty();
            JSONArray page = new JSONArray();
            int left = 0;
            for (int i = 0; i < notices.length(); i++) {
                JSONObject notice = notices.getJSONObject(i);
                if (notice.getInt("type") != type) {
                    continue;
                }
                if (!started) {
                    started = notice.getString("msgId").equals(lastMsgId);
                } else if (page.length() < pageSize) {
                    page.put(notice);
                } else {
                    left++;
                }
            }
            return ok(new JSONObject().put("notice_list", page).put("is_end", left == 0 ? 1 : 0));
        });
    }

    /** A check-in gives 5 experience for each day in a row, up to a week. */
    private static int signExperience(int days) {
        return Math.min(days, 7) * 5;
    }
}
