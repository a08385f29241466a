package standin.backend;

import static standin.backend.BackendServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend stand-in's shop and instalment-mall APIs: shop address, kinds, goods, order counts. */
final class MallApis {

    private MallApis() {
    }

    static void install(BackendServer server, JSONObject data) throws JSONException {
        server.api("shop/url", (user, form) -> ok(new JSONObject().put("url", data.getString("shopUrl"))));
        server.api("mall/goods_kinds", (user, form) -> ok(data.getJSONArray("kinds")));
        server.api("mall/goods_list", (user, form) -> {
            JSONArray all = data.getJSONArray("goods");
            JSONArray ofKind = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONArray goods = all.getJSONArray(i);
                if (goods.getString(0).equals(form.get("cat_id"))) {
                    ofKind.put(new JSONObject().put("goods_name", goods.getString(1)).put("price", goods.getString(2))
                            .put("goods_img", ""));
                }
            }
            int size = Integer.parseInt(form.get("page_size"));
            int from = Integer.parseInt(form.get("page_index")) * size;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(from + size, ofKind.length()); i++) {
                page.put(ofKind.get(i));
            }
            return ok(new JSONObject().put("count_num", ofKind.length()).put("list", page));
        });
        server.api("mall/order_counts", (user, form) -> {
            JSONArray orders = data.getJSONObject("orders").optJSONArray(user.getString("aiaiNum"));
            int[] counts = new int[4];
            for (int i = 0; orders != null && i < orders.length(); i++) {
                if (orders.getInt(i) <= 3) {
                    counts[orders.getInt(i)]++;
                }
            }
            return ok(new JSONObject().put("no_paid_count", counts[1]).put("no_shipping_count", counts[2])
                    .put("no_receive_count", counts[3]));
        });
    }
}
