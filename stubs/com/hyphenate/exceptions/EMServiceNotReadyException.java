package com.hyphenate.exceptions;

import com.hyphenate.EMError;

/** Stand-in for the Hyphenate chat SDK: a call can't be placed (not connected, or a call is in progress). */
public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String description) {
        super(EMError.USER_NOT_LOGIN, description);
    }
}
