/*
 * Extends WVJBWebView so that a page's back key can go to a listener instead of the web engine.
 * The listener field is the only state, and setting it back to null restores the normal back
 * handling through super.
 */
package com.brinovel.libbase;

import android.content.Context;
import android.view.KeyEvent;

import com.gzsll.jsbridge.WVJBWebView;

/**
 * The web view of a page, with the JS bridge. While a back-pressed listener is set, the back key
 * on this view goes to the listener (once per press) and goes no further.
 */
public class TinWebView extends WVJBWebView {

    private ITinWebViewBackPressedListener onBackPressedListener = null;

    public TinWebView(Context context) {
        super(context);
    }

    public void setOnBackPressedListaner(ITinWebViewBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    /**
     * Handled here rather than in onKeyDown, because WebView hands its key events to its engine
     * first. Both the down and the up of back are consumed; the listener runs on the first down.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onBackPressedListener != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                onBackPressedListener.onTinWebViewBackPressed(this);
            }
            // Repeats and the up event are swallowed too, so no other handler ever sees a partial
            // back press.
            return true;
        }
        // For any other key, or when no listener is set, the view behaves as a plain WVJBWebView.
        return super.dispatchKeyEvent(event);
    }
}
