package com.hyphenate;

/** Stand-in for the Hyphenate chat SDK: the result of an asynchronous operation that yields a value. */
public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
