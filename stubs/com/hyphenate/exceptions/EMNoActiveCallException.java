package com.hyphenate.exceptions;

import com.hyphenate.EMError;

/** Stand-in for the Hyphenate chat SDK: a call operation with no call (in the right state) to act on. */
public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(String description) {
        super(EMError.GENERAL_ERROR, description);
    }
}
