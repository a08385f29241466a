/*
 * Adds a result object to the common envelope; Gson fills it from the answer's result key, and it
 * stays null when the answer has none.
 */
package com.lanririo.guimi.net.retrofit.bean;

import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.vo.gson.BillingInfo;

/** The server's answer to the end of a paid call: the gift the call bought, if any. */
public class EndCallResponse extends BaseInfoModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /** The gift fields of a bill. */
    public static class ResultBean extends BillingInfo {
    }
}
