/*
 * A Gson-mapped order reference that is Serializable, so it can travel in Intent extras. Its
 * order_type uses 2 and 3, not the 1 and 2 the billing requests take.
 */
package com.lanririo.guimi.vo.gson;

import java.io.Serializable;

/** A paid ("didi") order: its number, the buyer's aiai number, and its type (2 voice, 3 video). */
public class DiDiOrder implements Serializable {

    private String order_no;
    private String aiai_num;
    private int order_type;

    public String getOrder_no() {
        return order_no;
    }

    public String getAiai_num() {
        return aiai_num;
    }

    public int getOrder_type() {
        return order_type;
    }
}
