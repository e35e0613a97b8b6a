package com.telrolin.diversion;

/**
 * 网络请求回调接口
 */
public interface HttpResponseCallback {
    /**
     * Both methods run on the thread that ran TMHttpUtils.requestGet. When startRequest is used,
     * that is a new background thread.
     */
    void onSuccess(String response);

    /**
     * code is the HTTP status code, or one of the local error codes 1000, 1001 or 1003.
     */
    void onFailed(int code, String message);
}
