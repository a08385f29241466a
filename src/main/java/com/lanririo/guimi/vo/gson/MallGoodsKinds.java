/*
 * A Gson-mapped answer whose result is a list of kinds, each an id and a name as strings. A
 * missing result leaves getResult null rather than an empty list.
 */
package com.lanririo.guimi.vo.gson;

import com.lanririo.guimi.net.BaseInfoModel;

import java.util.List;

/** The mall's kinds of goods. */
public class MallGoodsKinds extends BaseInfoModel {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String cat_id;
        private String cat_name;

        public String getCat_id() {
            return cat_id;
        }

        public String getCat_name() {
            return cat_name;
        }
    }
}
