/*
 * Callback that receives the TinWebView for which a back press is reported.
 */
package com.brinovel.libbase;

public interface ITinWebViewBackPressedListener {
    public void onTinWebViewBackPressed(TinWebView tinWebView);
}
