/*
 * Each call posts to one mall endpoint with the current access token and hands the answer, parsed
 * into its model, to the subscriber.
 */
package com.lanririo.guimi.net.retrofit.api;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.util.net.NetUtils;
import com.lanririo.guimi.vo.gson.DifferentStatusOrderAmountInfo;
import com.lanririo.guimi.vo.gson.MallGoodsKinds;
import com.lanririo.guimi.vo.gson.StagingMallGoodsList;
import com.loopj.android.http.RequestParams;

/** The instalment mall's server API. */
public class MallServiceApi {

    public void getMallGoodsKinds(NetSubscriber<MallGoodsKinds> subscriber) {
        NetUtils.post(GuimiApplication.getInstance(), "mall/goods_kinds", params(), subscriber.handlerFor(MallGoodsKinds.class));
    }

    /**
     * The category and paging values are sent as given, with no checks here; their numbering is
     * the server's.
     */
    public void getGoodsListByClass(String catId, int pageIndex, int pageSize, NetSubscriber<StagingMallGoodsList> subscriber) {
        RequestParams params = params();
        params.put("cat_id", catId);
        params.put("page_index", pageIndex);
        params.put("page_size", pageSize);
        NetUtils.post(GuimiApplication.getInstance(), "mall/goods_list", params, subscriber.handlerFor(StagingMallGoodsList.class));
    }

    public void getTheNumberOfDifferentOrderStatus(NetSubscriber<DifferentStatusOrderAmountInfo> subscriber) {
        NetUtils.post(GuimiApplication.getInstance(), "mall/order_counts", params(),
                subscriber.handlerFor(DifferentStatusOrderAmountInfo.class));
    }

    /**
     * A fresh parameter set for each request, with the token read at call time so it follows the
     * current login.
     */
    private static RequestParams params() {
        return new RequestParams("access_token", AccountHandler.getInstance().getAccessToken());
    }
}
