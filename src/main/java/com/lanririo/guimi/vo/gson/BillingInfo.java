/*
 * A Gson-mapped bill returned by the billing requests. It has only getters, so it is filled
 * entirely from JSON keys that match the field names, such as is_first_free and gift_pic. The
 * balance request reads balance and price; the end-of-call bill reads the first-free flag and the
 * gift fields.
 */
package com.lanririo.guimi.vo.gson;

/** A paid session's bill: whether it was the free first time, and the gift it bought. */
public class BillingInfo {

    /** The money the user has, and the price of a minute of the call asked about. */
    private float balance;
    private float price;

    private int is_first_free;
    private int count;
    private String from_nick_name;
    private String to_nick_name;
    private String gift_name;
    private String gift_id;
    private String gift_pic;

    public float getBalance() {
        return balance;
    }

    public float getPrice() {
        return price;
    }

    public int getIs_first_free() {
        return is_first_free;
    }

    /** How many of the gift. */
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
