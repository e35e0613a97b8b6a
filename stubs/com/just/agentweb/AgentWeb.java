// Stand-in for the AgentWeb library (not served by any registry): puts a WebView into a parent
// view, gives it its clients, loads a url, and takes it down again.
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {

    private final ViewGroup parent;
    private final ViewGroup.LayoutParams layoutParams;
    private final WebView webView;
    private final android.webkit.WebChromeClient webChromeClient;

    private AgentWeb(CommonBuilder builder) {
        this.parent = builder.parent;
        this.layoutParams = builder.layoutParams;
        this.webView = builder.webView != null ? builder.webView : new WebView(builder.activity);
        this.webChromeClient = builder.webChromeClient != null ? builder.webChromeClient : new WebChromeClient();
    }

    public static CommonBuilder with(Activity activity) {
        return new CommonBuilder(activity);
    }

    /** Goes one page back in the web view's history; false when there is none. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Takes the web view out of its parent and destroys it. */
    public void destroy() {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }

    private AgentWeb attach() {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (parent != null) {
            if (layoutParams != null) {
                parent.addView(webView, layoutParams);
            } else {
                parent.addView(webView);
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(webChromeClient);
        // Links open inside the view; a client set later replaces this one.
        webView.setWebViewClient(new WebViewClient());
        return this;
    }

    public static class CommonBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private WebView webView;
        private android.webkit.WebChromeClient webChromeClient;

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        /** The stand-in draws no loading indicator. */
        public CommonBuilder useDefaultIndicator() {
            return this;
        }

        public CommonBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public CommonBuilder setWebChromeClient(android.webkit.WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }

    /** A built AgentWeb whose web view is not yet in its parent. */
    public static class PreAgentWeb {
        private final AgentWeb agentWeb;
        private boolean ready = false;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Puts the web view into its parent and gives it its settings and clients. */
        public PreAgentWeb ready() {
            if (!ready) {
                agentWeb.attach();
                ready = true;
            }
            return this;
        }

        public AgentWeb go(String url) {
            ready();
            agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
