package com.hyphenate;

/** Stand-in for the Hyphenate chat SDK: the result of an asynchronous operation (login, send). */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
