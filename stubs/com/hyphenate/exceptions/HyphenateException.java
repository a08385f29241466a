package com.hyphenate.exceptions;

/** Stand-in for the Hyphenate chat SDK: a failed SDK call, with an {@link com.hyphenate.EMError} code. */
public class HyphenateException extends Exception {
    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
