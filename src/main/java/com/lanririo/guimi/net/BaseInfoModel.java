/*
 * Gson fills these private fields from the answer's ret and msg keys; subclasses add their own
 * result fields.
 */
package com.lanririo.guimi.net;

/** The envelope of every server answer: {@code ret} 0 is success, else {@code msg} says why. */
public class BaseInfoModel {

    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
