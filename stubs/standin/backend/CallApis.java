/*
 * Registers billing and call handlers over the order objects of calls.json, changing them in place
 * so both parties see one state. A paid order is billed once, by whichever party ends it first:
 * the buyer's first paid call is free, and later ones take the order's price from the balance. A
 * free order starts once, when create sets startedAt; ending it counts each begun minute, so 61
 * seconds at 2 gifts a minute gives 4 gifts. An order can be closed only before it starts or is
 * billed.
 */
package standin.backend;

import static standin.backend.BackendServer.error;
import static standin.backend.BackendServer.ok;
import static standin.backend.BackendServer.publicView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's call APIs, from calls.json: other users' profiles, the balance and the
 * minute's price of a paid call, the bill of a paid ("didi") order, closing an order without a
 * bill, and the orders of free calls, started when the call connects and ended with the gifts its
 * minutes bought. Nothing here can be paid: balances only come from the data.
 */
final class CallApis {

    /** The error of an order started already (by the call's other party). */
    static final int ORDER_STARTED = 440000041;

    private CallApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        JSONObject prices = data.getJSONObject("minutePrices");
        JSONObject accounts = data.getJSONObject("accounts");
        JSONObject paidOrders = data.getJSONObject("paidOrders");
        JSONObject freeOrders = data.getJSONObject("freeOrders");
        server.api("user/info", (user, form) -> {
            JSONObject other = server.userByAiaiNum(form.get("aiai_num"));
            return other == null ? error(1005, "用户不存在") : ok(publicView(other));
        });
        server.api("billing/balance", (user, form) -> {
            JSONObject account = accounts.optJSONObject(user.getString("aiaiNum"));
            return ok(new JSONObject().put("balance", account == null ? 0 : account.getDouble("balance"))
                    .put("price", prices.getDouble(form.get("order_type"))));
        });
        server.api("billing/end", (user, form) -> {
            JSONObject order = paidOrders.optJSONObject(form.get("order_no"));
            if (order == null || !isParty(user, order, "aiai_num", "to")) {
                return error(2001, "订单不存在");
            }
            if (order.has("closed")) {
                return error(2002, "订单已关闭");
            }
            if (!order.has("bill")) { // the first party to end it bills it
                JSONObject buyer = accounts.getJSONObject(order.getString("aiai_num"));
                boolean firstFree = buyer.getInt("paidCalls") == 0;
                buyer.put("paidCalls", buyer.getInt("paidCalls") + 1);
                if (!firstFree) {
                    buyer.put("balance", buyer.getDouble("balance") - order.getDouble("price"));
                }
                order.put("bill", gift(server, order, order.getString("aiai_num"), order.getString("to"))
                        .put("count", order.getInt("count")).put("is_first_free", firstFree ? 1 : 0));
            }
            return ok(order.getJSONObject("bill"));
        });
        server.api("billing/close_order", (user, form) -> {
            JSONObject order = ("1".equals(form.get("kind")) ? paidOrders : freeOrders).optJSONObject(form.get("order_no"));
            if (order == null) {
                return error(2001, "订单不存在");
            }
            if (order.has("bill") || order.has("startedAt")) {
                return error(2004, "订单已开始");
            }
            order.put("closed", true);
            return ok(new JSONObject());
        });
        for (String type : new String[]{"voice", "video"}) {
            server.api("call/" + type + "_order/create", (user, form) -> {
                JSONObject order = freeOrders.optJSONObject(form.get("free_order_no"));
                if (order == null || !isParty(user, order, "from", "to")) {
                    return error(2001, "订单不存在");
                }
                if (order.has("startedAt")) {
                    return error(ORDER_STARTED, "订单已创建");
                }
                if (order.has("closed")) {
                    return error(2002, "订单已关闭");
                }
                order.put("startedAt", System.currentTimeMillis()).put("type", type);
                return ok(new JSONObject().put("order_no", form.get("free_order_no")));
            });
            server.api("call/" + type + "_order/end", (user, form) -> {
                JSONObject order = freeOrders.optJSONObject(form.get("free_order_no"));
                if (order == null || !order.has("startedAt") || !isParty(user, order, "from", "to")) {
                    return error(2003, "订单未开始");
                }
                if (!order.has("result")) { // the first party to end it ends it: each begun minute buys the gifts
                    long minutes = (System.currentTimeMillis() - order.getLong("startedAt")) / 60000 + 1;
                    order.put("result", gift(server, order, order.getString("from"), order.getString("to"))
                            .put("count", minutes * order.getInt("giftsPerMinute")));
                }
                return ok(order.getJSONObject("result"));
            });
        }
    }

    private static boolean isParty(JSONObject user, JSONObject order, String one, String other) throws JSONException {
        String me = user.getString("aiaiNum");
        return me.equals(order.getString(one)) || me.equals(order.getString(other));
    }

    /** The gift of an order, from the payer to the other party. */
    private static JSONObject gift(BackendServer server, JSONObject order, String from, String to) throws JSONException {
        return new JSONObject().put("from_nick_name", server.userByAiaiNum(from).getString("nickName"))
                .put("to_nick_name", server.userByAiaiNum(to).getString("nickName"))
                .put("gift_id", order.getString("gift_id")).put("gift_name", order.getString("gift_name"))
                .put("gift_pic", order.getString("gift_pic"));
    }
}
