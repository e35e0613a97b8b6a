// Stand-in for the phone-number one-key sign-in SDK (not served by any registry): receives the
// answers to token requests, each a TokenRet as a JSON string.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
