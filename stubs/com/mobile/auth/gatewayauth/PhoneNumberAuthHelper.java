// Stand-in for the phone-number one-key sign-in SDK (not served by any registry). No carrier
// sign-in service is reachable here, so the stand-in behaves as one that is not available: the
// environment check says no, and a token request shows the app's registered sign-in page and then
// answers through the listener's onTokenFailed. Only answerTokenForTest makes it answer a token.
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";

    /** TokenRet code sent when a token is asked for: the sign-in service is not available. */
    static final String CODE_UNAVAILABLE = "600008";

    private static PhoneNumberAuthHelper instance;

    private Context context;
    private TokenResultListener listener;
    private boolean loggerEnable = false;
    private String authSDKInfo;
    private AuthUIConfig authUIConfig;
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<AuthRegisterXmlConfig>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog loginPage;
    private Runnable pendingAnswer;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; each call gives it the latest context and listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context;
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setLoggerEnable(boolean enable) {
        this.loggerEnable = enable;
    }

    public void setAuthSDKInfo(String info) {
        this.authSDKInfo = info;
        log("sdk info set, " + (info == null ? 0 : info.length()) + " chars");
    }

    /** The sign-in service is never available here. */
    public boolean checkEnvAvailable() {
        return false;
    }

    /** Same answer for every service type; nothing is sent to the listener. */
    public boolean checkEnvAvailable(int serviceType) {
        log("env check for service type " + serviceType + ": not available");
        return checkEnvAvailable();
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.authUIConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** View configs cannot be added to the stand-in, so there is never one to remove. */
    public void removeAuthRegisterViewConfig() {
    }

    /**
     * Shows the sign-in page built from the registered layouts, then answers the listener with a
     * failure (posted to the main thread, so the page is up first). The answer comes at once, so
     * timeout (ms) is never reached.
     */
    public void getLoginToken(Context context, int timeout) {
        log("token requested, timeout " + timeout + " ms");
        showLoginPage(context);
        cancelPendingAnswer();
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                if (listener != null) {
                    listener.onTokenFailed(unavailableRet());
                }
            }
        };
        mainHandler.post(pendingAnswer);
    }

    /** The stand-in shows no loading indicator on its page, so there is none to hide. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        if (loginPage != null) {
            loginPage.dismiss();
            loginPage = null;
        }
    }

    /**
     * Test hook: answers the pending token request with the given TokenRet JSON through the
     * listener's onTokenSuccess, instead of the failure it would otherwise send.
     */
    public void answerTokenForTest(String tokenRetJson) {
        cancelPendingAnswer();
        if (listener != null) {
            listener.onTokenSuccess(tokenRetJson);
        }
    }

    private void showLoginPage(Context pageContext) {
        quitLoginPage();
        // With no layout registered, no page appears at all, but getLoginToken still posts the
        // failure answer to the listener.
        if (xmlConfigs.isEmpty()) {
            return;
        }
        FrameLayout page = new FrameLayout(pageContext);
        LayoutInflater inflater = LayoutInflater.from(pageContext);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = inflater.inflate(config.getLayoutId(), page, false);
            page.addView(view);
            if (config.getDelegate() != null) {
                config.getDelegate().setRootView(view);
                config.getDelegate().onViewCreated(view);
            }
        }
        // Only statusBarHidden is read from the UI config, and the page holds nothing but the
        // registered layouts. The real SDK styles its own sign-in page from this config and draws
        // its own widgets, such as the masked number and the sign-in button.
        boolean fullscreen = authUIConfig != null && authUIConfig.statusBarHidden;
        loginPage = new Dialog(pageContext, fullscreen
                ? android.R.style.Theme_NoTitleBar_Fullscreen : android.R.style.Theme_NoTitleBar);
        loginPage.setContentView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loginPage.show();
    }

    private void cancelPendingAnswer() {
        if (pendingAnswer != null) {
            mainHandler.removeCallbacks(pendingAnswer);
            pendingAnswer = null;
        }
    }

    private static String unavailableRet() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", CODE_UNAVAILABLE);
            ret.put("msg", "phone-number sign-in is not available on this device");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ret.toString();
    }

    private void log(String message) {
        if (loggerEnable) {
            Log.d(TAG, message);
        }
    }
}
