/*
 * A filter label that is Serializable, so it can go into Intent extras. The two-argument
 * constructor sets the label a request sends, and getRequestTag maps serverType 0 to an empty tag
 * so the list request is unfiltered.
 */
package com.lanririo.guimi.vo;

import java.io.Serializable;

/** A label users are filtered by: serverType 0 is "all", otherwise the kind of label the server matches. */
public class PersonalLable implements Serializable {

    public int type;
    public int serverType;
    public String lable;

    public PersonalLable() {
    }

    public PersonalLable(int serverType, String lable) {
        this.serverType = serverType;
        this.lable = lable;
    }

    /** The label a list request sends: none ("") for "all". */
    public String getRequestTag() {
        return serverType == 0 ? "" : lable;
    }
}
