/*
 * Keeps a static stack of open pages and sends every web action to the newest one. Pages join
 * through addWebView and leave through removeWebView. close, canBack, goBack and the two handler
 * calls each look up the top page first. Each of them logs a warning and does nothing when the
 * stack is empty, and canBack then answers false.
 */
package com.brinovel.libbase;

import android.util.Log;

import com.gzsll.jsbridge.WVJBWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The open web pages, newest on top. show() adds a page and close() removes it; every other call
 * acts on the top page. Call from the UI thread.
 */
public class TinWebViewController {
    private static final String TAG = "TinWebViewController";

    /**
     * Shared by every caller and kept in insertion order, so the last element is always the top
     * page.
     */
    private static final List<TinBaseViewContainWebView> webViews = new ArrayList<TinBaseViewContainWebView>();

    /** Puts the page on top; a page already open moves to the top. */
    public static void addWebView(TinBaseViewContainWebView webView) {
        // The page is removed first so that it appears at most once. For example, [A, B] with A
        // added becomes [B, A].
        webViews.remove(webView);
        webViews.add(webView);
    }

    /**
     * Removing a page that is not in the list leaves the list unchanged.
     */
    public static void removeWebView(TinBaseViewContainWebView webView) {
        webViews.remove(webView);
    }

    /** The newest open page, or null when none is open. */
    private static TinBaseViewContainWebView top() {
        // Checking for an empty list first avoids get(-1), which would throw.
        return webViews.isEmpty() ? null : webViews.get(webViews.size() - 1);
    }

    /** Closes the top page; the page removes itself from the list. */
    public static void close() {
        TinBaseViewContainWebView top = top();
        if (top == null) {
            Log.w(TAG, "close: no page open");
            return;
        }
        // The stack changes only when the page calls removeWebView. If it never does, a second
        // close acts on the same page again.
        top.close();
    }

    /** Whether the top page's web view has an earlier history entry. */
    public static boolean canBack() {
        TinBaseViewContainWebView top = top();
        // Short-circuits, so an empty stack answers false without touching any page.
        return top != null && top.canBack();
    }

    public static void goBack() {
        TinBaseViewContainWebView top = top();
        if (top == null) {
            Log.w(TAG, "goBack: no page open");
            return;
        }
        top.goBack();
    }

    /** Registers a handler the page can call, on the top page's web view. */
    public static void registerHandler(String handlerName, WVJBWebView.WVJBHandler handler) {
        TinBaseViewContainWebView top = top();
        // getTinWebView can be null for a page that has no web view yet, and the handler call is
        // then skipped just as if no page were open.
        if (top == null || top.getTinWebView() == null) {
            Log.w(TAG, "registerHandler " + handlerName + ": no page open");
            return;
        }
        top.getTinWebView().registerHandler(handlerName, handler);
    }

    /** Calls the page's handler of that name on the top page, with data (a JSON string). */
    public static void callHandler(String handlerName, String data) {
        TinBaseViewContainWebView top = top();
        if (top == null || top.getTinWebView() == null) {
            Log.w(TAG, "callHandler " + handlerName + ": no page open");
            return;
        }
        top.getTinWebView().callHandler(handlerName, data);
    }
}
