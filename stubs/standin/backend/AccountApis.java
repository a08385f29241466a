/*
 * Registers the account handlers on the server: login and register are open and answer with a new
 * session, and the rest need a token. Registration takes the server's next aiai number. Invite
 * counts are recomputed over all users at install and whenever a profile sets an invite code:
 * level 1 counts the users naming an account's number, and level 2 sums those users' own level 1
 * counts.
 */
package standin.backend;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;
import static standin.backend.BackendServer.publicView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The backend stand-in's account APIs: login, register, profile, certification, activity images. */
final class AccountApis {

    private AccountApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        JSONObject activityImages = data.getJSONObject("activityImages");
        server.openApi("user/login", (none, form) -> {
            JSONObject user = server.user(form.get("phone"));
            if (user == null || !user.getString("password").equals(form.get("password"))) {
                return error(1001, "手机号或密码错误");
            }
            return server.session(user);
        });
        server.openApi("user/register", (none, form) -> {
            String phone = form.get("phone");
            String password = form.get("password");
            if (server.user(phone) != null) {
                return error(1002, "该手机号已注册");
            }
            // The login rule: a mobile number or 7 characters, a password of 6 to 20.
            if (!phone.matches("1[3-9]\\d{9}") && phone.length() != 7 || password.length() < 6 || password.length() > 20) {
                return error(1003, "手机号或密码格式不正确");
            }
            JSONObject user = new JSONObject().put("phone", phone).put("password", password)
                    .put("aiaiNum", String.valueOf(server.nextAiaiNum++)).put("nickName", "").put("gender", 0)
                    .put("avartarUrl", "").put("certificteStatue", 0).put("level1Invite", "0")
                    .put("level2Invite", "0").put("inviteRewardTotal", "0").put("rewardVipMonth", "0");
            server.addUser(user);
            return server.session(user);
        });
        countInvites(server);
        server.api("user/perfect_info", (user, form) -> {
            String inviteCode = form.get("invite_code");
            user.put("nickName", form.get("nick_name")).put("gender", Integer.parseInt(form.get("sex")))
                    .put("wx", form.get("wx")).put("qq", form.get("qq"));
            if (inviteCode != null && !inviteCode.isEmpty()) { // an empty code keeps the one given before
                user.put("inviteCode", inviteCode);
                countInvites(server);
            }
            byte[] avatar = form.files.get("avatar");
            if (avatar != null) {
                String name = "avatar_" + user.getString("aiaiNum") + ".jpg";
                server.files.put(name, avatar);
                user.put("avartarUrl", server.url() + "files/" + name);
            }
            return ok(new JSONObject().put("user", publicView(user)));
        });
        server.api("user/certification", (user, form) -> {
            user.put("certificteStatue", 1);
            return ok(new JSONObject().put("user", publicView(user)));
        });
        server.api("activity/image", (user, form) -> {
            String image = activityImages.optString(form.get("type"), null);
            if (image == null) {
                return error(1004, "暂无活动");
            }
            return ok(new JSONObject().put("type", Integer.parseInt(form.get("type")))
                    .put("image_url", server.url() + "files/" + image));
        });
    }

    /** Each account's invitations: who gave its code (level 1), and who gave those users' codes (level 2). */
    private static void countInvites(BackendServer server) throws JSONException {
        Map<String, Integer> level1 = new HashMap<>();
        for (JSONObject user : server.users()) {
            level1.merge(user.optString("inviteCode"), 1, Integer::sum);
        }
        Map<String, Integer> level2 = new HashMap<>();
        for (JSONObject user : server.users()) {
            level2.merge(user.optString("inviteCode"), level1.getOrDefault(user.getString("aiaiNum"), 0), Integer::sum);
        }
        for (JSONObject user : server.users()) {
            String aiaiNum = user.getString("aiaiNum");
            user.put("level1Invite", String.valueOf(level1.getOrDefault(aiaiNum, 0)))
                    .put("level2Invite", String.valueOf(level2.getOrDefault(aiaiNum, 0)));
        }
    }
}
