/*
 * A Gson-mapped answer that extends BaseInfoModel with a nested result object holding three
 * counters. The fields are private with getters only, so their names must match the JSON keys. If
 * the answer has no result, getResult returns null, and callers check it before reading the
 * counts.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

/** How many of the user's orders wait for payment, shipping and receipt. */
public class DifferentStatusOrderAmountInfo extends BaseInfoModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int no_paid_count;
        private int no_shipping_count;
        private int no_receive_count;

        public int getNo_paid_count() {
            return no_paid_count;
        }

        public int getNo_shipping_count() {
            return no_shipping_count;
        }

        public int getNo_receive_count() {
            return no_receive_count;
        }
    }
}
