/*
 * A Gson-mapped page of goods: result holds count_num, the kind's total, and list, the goods of
 * this page, each with a name, an image and a price. The price stays a string as the server sends
 * it. count_num counts the whole kind, so it can exceed the size of list.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/** One page of the goods of a kind, with the kind's total. */
public class StagingMallGoodsList extends BaseInfoModel {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int count_num;
        private List<ListBean> list;

        public int getCount_num() {
            return count_num;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String goods_name;
            private String goods_img;
            private String price;

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
