/*
 * Abstract base for an overlay that hosts a TinWebView over an Activity's content. Subclasses
 * supply the root view, the web view and, optionally, clients. Every method casts _context to
 * Activity and posts its view work with runOnUiThread. loadUrl builds the AgentWeb wrapper 500 ms
 * later. show forces the wanted orientation, registers with TinWebViewController, adds the root
 * view and installs a keyboard listener. close removes all of these, destroys the wrapper and
 * restores the orientation found at construction.
 */
package com.brinovel.libbase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;

public abstract class TinBaseViewContainWebView {
    private static final String TAG = "TinBaseViewContainWebView!__";

    public abstract View getRootView();

    public abstract TinWebView getTinWebView();

    boolean isLoadFinish = false;
    /**
     * Set once the visible bottom has risen more than 500 px above the baseline taken in show;
     * while set, the next drop below that gap counts as the keyboard hiding.
     */
    boolean isSoftInputShow = false;


    public WebViewClient getWebViewClient() {
        return null;
    }

    public WebChromeClient getWebChromeClient() {
        return null;
    }

    /**
     * These are this class's own codes, not ActivityInfo values. The default is landscape, so
     * onResume forces landscape unless a subclass changes screen_orientation.
     */
    public int SCREEN_ORIENTATION_PORTRAIT = 0;
    public int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public int screen_orientation = SCREEN_ORIENTATION_LANDSCAPE;

    public boolean isActionClose = false;

    /**
     * Holds a Configuration orientation value, or -1 after onPause has reset it.
     */
    public int pre_screen = -1;
    public Context _context = null;


    public TinBaseViewContainWebView(Context context) {
        _context = context;
        // The field initializer has already set -1, so this always records the current
        // orientation.
        if (pre_screen == -1) {
            pre_screen = context.getResources().getConfiguration().orientation;
        }
        Log.e(TAG, context.getClass().getName() + "------" + "pre_screen1 :" + pre_screen);

    }

    private AgentWeb agentWeb = null;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Calls getRootView on the UI thread, so a subclass can build its views lazily there; the
     * result is discarded.
     */
    public void init() {
        Log.i(TAG, "init");
        ((Activity) _context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getRootView();
            }
        });

    }

    public void loadUrl(final String url) {

        ((Activity) _context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Without a web view nothing is loaded and focus is not requested.
                if (getTinWebView() == null) {

                } else {
                    // The Handler is made inside runOnUiThread, so the delayed build also runs on
                    // the UI thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The web view is added to the root view with LinearLayout
                            // MATCH_PARENT params, so the root view must be a ViewGroup.
                            AgentWeb.CommonBuilder commonBuilder = AgentWeb.with((Activity) _context).setAgentWebParent((ViewGroup) getRootView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                                    .useDefaultIndicator().setWebView(getTinWebView());
                            WebChromeClient webChromeClient = getWebChromeClient();
                            if (webChromeClient != null) {
                                commonBuilder.setWebChromeClient(webChromeClient);
                            }
                            // agentWeb stays null until this runs; close skips destroy while it
                            // is null, and goBack runs only once a page has loaded.
                            agentWeb = commonBuilder.createAgentWeb().ready().go(url);

                            // The WebViewClient is set after go(url) has started the load, so it
                            // replaces whatever client AgentWeb had installed.
                            WebViewClient webViewClient = getWebViewClient();
                            if (webViewClient != null) {
                                getTinWebView().setWebViewClient(webViewClient);
                            }

                        }
                    }, 500);
                    // Focus is requested at once, before the delayed build runs.
                    requestFocus();
                }

            }
        });


    }
    /**
     * Sets the orientation that onPause restores; onPause resets it to -1, so call this before
     * showing again after a close.
     */
    public void set_Pre_Screen(int preScreen)
    {
       pre_screen = preScreen;
    }

    public void show() {


        ((Activity) _context).runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (getRootView() == null) {
                    Log.i(TAG, "getRootView() == null");
                } else {
                    // show
                    {
                        final int screenBottom;
                        // Orientation is requested before the root view is added to the content
                        // view.
                        onResume();
                        TinWebViewController.addWebView(TinBaseViewContainWebView.this);
                        ((ViewGroup) ((Activity) _context).getWindow().getDecorView().findViewById(android.R.id.content)).addView(getRootView());

                        Rect rect = new Rect();

                        getRootView().getWindowVisibleDisplayFrame(rect);
                        // Baseline taken once, when showing; every later layout pass is measured
                        // against it.
                        screenBottom = rect.bottom;
                        isSoftInputShow = false;
                        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                getRootView().getWindowVisibleDisplayFrame(r);
                                // With a baseline of 1080, a visible bottom of 500 gives a gap of
                                // 580 and marks the keyboard shown. A later bottom of 1080 gives
                                // 0, so it is hidden and immersive mode is reapplied. A gap of
                                // exactly 500 changes nothing.
                                if (isSoftInputShow && screenBottom - r.bottom < 500) {
                                    Log.d(TAG, "软键盘监听----- hide ");
                                    hideBottomUIMenu();
                                    isSoftInputShow = false;
                                } else if (screenBottom - r.bottom > 500) {
                                    Log.d(TAG, "软键盘监听----- show ");
                                    isSoftInputShow = true;
                                }
                            }
                        });
                    }
                }
            }

        });


    }


    public void close() {
        Log.i(TAG, "close");
        ((Activity) _context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getRootView() == null) {
                    Log.i(TAG, "getRootView() == null");
                } else {
                    InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(((Activity) _context).getWindow().getDecorView().getWindowToken(), 0);
                    }
                    Log.i(TAG, "destroy TinWebView");

                    // Removes the listener that show installed, while the root view is still
                    // attached to the window.
                    getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    ((ViewGroup) ((Activity) _context).getWindow().getDecorView().findViewById(android.R.id.content)).removeView(getRootView());
                    TinWebViewController.removeWebView(TinBaseViewContainWebView.this);
                    // agentWeb is still null if loadUrl's delayed build has not run yet.
                    if (agentWeb != null) {
                        agentWeb.destroy();
                    }
                    // Restores the earlier orientation and clears pre_screen.
                    onPause();
                }
                // Immersive mode is reapplied even when there is no root view.
                hideBottomUIMenu();
            }

        });

    }

    public void goBack() {

        // Hands the back press to AgentWeb, which exists only after loadUrl's delayed build has
        // run.
        agentWeb.back();


    }

    public boolean canBack() {
        // Asks the TinWebView directly, so this does not need AgentWeb, but getTinWebView must not
        // return null.
        return getTinWebView().canGoBack();
    }


    public boolean isActionClose() {
        return isActionClose;
    }

    public void setActionClose(boolean actionClose) {
        isActionClose = actionClose;
    }

    public int getScreen_orientation() {
        return screen_orientation;
    }

    /**
     * With screen_orientation set to landscape (1) and pre_screen portrait, landscape is
     * requested; if the screen was already landscape, no request is made.
     */
    public void onResume() {
        if (getScreen_orientation() == SCREEN_ORIENTATION_LANDSCAPE) {
            // 强制横竖屏
            if (pre_screen == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else {
            if (pre_screen == Configuration.ORIENTATION_LANDSCAPE)
                ((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Any pre_screen other than portrait, including -1, restores landscape.
     */
    public void onPause() {
        // 恢复打开前的横竖屏
        if (pre_screen == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) _context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        pre_screen = -1;
    }


    protected void hideBottomUIMenu() {
        // The immersive flags need API 19; on older releases the bars are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity) _context).getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public void requestFocus() {
        if (getTinWebView() != null)
            getTinWebView().requestFocus();

    }

}
