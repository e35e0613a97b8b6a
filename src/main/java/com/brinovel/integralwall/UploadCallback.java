/*
 * Receives the result of one upload: onSuccess for HTTP 200, and otherwise onFailed with the
 * status or a local error code.
 */
package com.brinovel.integralwall;

public interface UploadCallback {

    void onSuccess();

    void onFailed(int errCode,String errMsg);

}
