// Stand-in for the WebViewJavascriptBridge library for Android (not served by any registry): a
// WebView whose page and Java code call named handlers on each other with JSON messages.
// Page -> Java: WVJBInterface.notice('{"handlerName":..,"data":..,"callbackId":..}').
// Java -> page: WebViewJavascriptBridge._handleMessageFromJava({...}), defined by the script that
// WVJBWebViewClient puts into each loaded page.
package com.gzsll.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {

    private static final String TAG = "WVJBWebView";

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVJBWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeInterface(), "WVJBInterface");
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler of that name with data; the page's answer is not awaited. */
    public void callHandler(String handlerName, Object data) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sendToPage(message);
    }

    private void sendToPage(final JSONObject message) {
        final String script = "WebViewJavascriptBridge._handleMessageFromJava(" + message.toString() + ");";
        runOnMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** A message from the page: finds the named handler and runs it on the UI thread. */
    void receive(String json) {
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "bad message from page: " + json);
            return;
        }
        final String handlerName = message.optString("handlerName");
        final Object data = message.isNull("data") ? null : message.opt("data");
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId");
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WVJBHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    Log.w(TAG, "no handler registered for " + handlerName);
                    return;
                }
                handler.request(data, new WVJBResponseCallback() {
                    @Override
                    public void callback(Object responseData) {
                        if (callbackId == null) {
                            return;
                        }
                        JSONObject response = new JSONObject();
                        try {
                            response.put("responseId", callbackId);
                            response.put("responseData", responseData == null ? JSONObject.NULL : responseData);
                        } catch (JSONException e) {
                            throw new IllegalArgumentException(e);
                        }
                        sendToPage(response);
                    }
                });
            }
        });
    }

    /** The object the page sees as window.WVJBInterface. */
    public class BridgeInterface {
        @JavascriptInterface
        public void notice(String json) {
            receive(json);
        }
    }
}
