package com.lanririo.guimi.net.retrofit.bean;

import com.lanririo.guimi.net.BaseInfoModel;

/** The server's answer to the end of a paid call: the gift the call bought, if any. */
public class EndCallResponse extends BaseInfoModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int count;
        private String from_nick_name;
        private String to_nick_name;
        private String gift_name;
        private String gift_id;
        private String gift_pic;

        public int getCount() {
            return count;
        }

        public String getFrom_nick_name() {
            return from_nick_name;
        }

        public String getTo_nick_name() {
            return to_nick_name;
        }

        public String getGift_name() {
            return gift_name;
        }

        public String getGift_id() {
            return gift_id;
        }

        public String getGift_pic() {
            return gift_pic;
        }
    }
}
