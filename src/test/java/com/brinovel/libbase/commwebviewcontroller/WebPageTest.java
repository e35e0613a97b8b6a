/*
 * Opens the single-back-button page and the two-button page on top of the landscape game activity
 * and checks the load URL, the title, the bridge in both directions, orientation switching,
 * closing and the takeover of close actions. Both shadows append prefixed strings ("c-" or "d-")
 * to the shared list `calls`, so one assertion can check the order of callbacks across both
 * controllers. `open` performs the init, loadUrl and show sequence and then advances the
 * main-looper clock by 500 ms so the delayed set-up runs. The static list of web views is cleared
 * before each test so that pages from an earlier test cannot receive handler calls.
 */
package com.brinovel.libbase.commwebviewcontroller;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovel.libbase.R;
import com.brinovel.libbase.TinWebView;
import com.brinovel.libbase.TinWebViewController;
import com.brinovel.libgame.TinGameActivity;
import com.gzsll.jsbridge.WVJBWebView;
import com.gzsll.jsbridge.WVJBWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 20-22: the web pages as the game opens them, opened from the landscape game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = {WebPageTest.ShadowComm.class, WebPageTest.ShadowDouble.class})
public class WebPageTest {
    static final List<String> calls = new ArrayList<>();

    @Implements(TinCommWebViewController.class)
    public static class ShadowComm {
        @Implementation public static void webviewDidLoadCallback() { calls.add("c-load"); }
        @Implementation public static void webviewDidExitCallback() { calls.add("c-exit"); }
        @Implementation public static void webviewCloseActionCallback() { calls.add("c-action"); }
        /**
         * Concatenates id, name and data without separators; for example, handler 3 "pay"
         * receiving "x" records "c-3payx".
         */
        @Implementation public static void bridgeResponseCallback(int i, String n, String d) { calls.add("c-" + i + n + d); }
    }

    @Implements(TinDoubleBackBtnWebViewController.class)
    public static class ShadowDouble {
        @Implementation public static void webviewDidLoadCallback() { calls.add("d-load"); }
        @Implementation public static void webviewDidExitCallback() { calls.add("d-exit"); }
        @Implementation public static void webviewCloseActionCallback() { calls.add("d-action"); }
        @Implementation public static void bridgeResponseCallback(int i, String n, String d) { calls.add("d-" + i + n + d); }
    }

    static final String URL = "file:///android_asset/p.html";
    Activity activity;
    ViewGroup content;

    @Before
    public void setUp() throws Exception {
        calls.clear();
        // The controller keeps open web views in this static list; without clearing it,
        // `callHandler` could reach a page left over from an earlier test.
        ReflectionHelpers.<List<?>>getStaticField(TinWebViewController.class, "webViews").clear();
        activity = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    /** init, loadUrl, show as the game calls them; the root view once the 500 ms set-up ran. */
    ViewGroup open(boolean twoButtons) {
        // The next child index is where `show` adds the page root, so the root can be picked out
        // before the looper is advanced.
        int at = content.getChildCount();
        if (twoButtons) {
            TinDoubleBackBtnWebViewController.init(URL);
            TinDoubleBackBtnWebViewController.loadUrl(URL, "#a");
            TinDoubleBackBtnWebViewController.show();
        } else {
            TinCommWebViewController.init(URL);
            TinCommWebViewController.loadUrl(URL, "#a");
            TinCommWebViewController.show();
        }
        ViewGroup root = (ViewGroup) content.getChildAt(at);
        // Advances the clock so the set-up that the controller posts with a 500 ms delay actually
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return root;
    }

    static TinWebView web(ViewGroup root) {
        return (TinWebView) root.getChildAt(1);
    }

    // Calls `notice` on the JavaScript interface registered as "WVJBInterface", as the page would;
    // the handler and data are not escaped, so they must not contain quotes.
    static void pageSends(TinWebView wv, String handler, String data) {
        ((WVJBWebView.BridgeInterface) shadowOf(wv).getJavascriptInterface("WVJBInterface"))
                .notice("{\"handlerName\":\"" + handler + "\",\"data\":\"" + data + "\"}");
    }

    static void click(ViewGroup root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void commPageLoadsTitlesBridgesAndClosesOnBackIcon() {
        ViewGroup root = open(false);
        // Showing a page switches the game to portrait; closing it restores landscape.
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        TinWebView wv = web(root);
        ShadowWebView sw = shadowOf(wv);
        assertEquals(URL + "#a", sw.getLastLoadedUrl());
        assertTrue(sw.getWebViewClient() instanceof WVJBWebViewClient);
        sw.getWebChromeClient().onReceivedTitle(wv, "Hi");
        assertEquals("Hi", ((TextView) root.findViewById(R.id.title_bar_title)).getText().toString());
        sw.getWebViewClient().onPageFinished(wv, URL);
        // Finishing twice still yields one "c-load", so the load callback is reported once per
        // page.
        sw.getWebViewClient().onPageFinished(wv, URL);

        TinCommWebViewController.registerHandler(3, "pay");
        pageSends(wv, "pay", "x");
        TinCommWebViewController.callHandler("fromGame", "{}");
        // `callHandler` must evaluate JavaScript that names the handler in the bridge's message
        // format.
        assertTrue(sw.getLastEvaluatedJavascript().contains("\"handlerName\":\"fromGame\""));

        click(root, R.id.title_bar_back_icon);
        assertNull(root.getParent());
        assertTrue(sw.wasDestroyCalled());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(asList("c-load", "c-3payx", "c-exit"), calls);
    }

    @Test
    public void closeBeforeTheDelayedSetUpRanClosesThePage() {
        TinCommWebViewController.init(URL);
        TinCommWebViewController.loadUrl(URL, "#a");
        TinCommWebViewController.show();
        View root = content.getChildAt(content.getChildCount() - 1);
        TinCommWebViewController.close();
        // Closing before the 500 ms set-up has run still removes the page, and reports only the
        // exit without any load.
        assertNull(root.getParent());
        assertEquals(asList("c-exit"), calls);
    }

    @Test
    public void commTakeOverOnlyTellsNativeAndCloseRestoresPreScreen() {
        ViewGroup root = open(false);
        // The orientation set here, rather than the game's landscape, is the one `close` restores.
        TinCommWebViewController.set_Pre_Screen(Configuration.ORIENTATION_PORTRAIT);
        TinCommWebViewController.takeOverCloseAction();
        click(root, R.id.title_bar_back_icon);
        web(root).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(content, root.getParent());
        // After the takeover, both the back icon and the hardware back key only report the action;
        // the page stays attached.
        assertEquals(asList("c-action", "c-action"), calls);

        TinCommWebViewController.close();
        assertNull(root.getParent());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("c-exit", calls.get(2));
    }

    @Test
    public void doublePageLoadsOnShowBridgesBackWalksHistoryThenCloses() {
        ViewGroup root = open(true);
        TinWebView wv = web(root);
        ShadowWebView sw = shadowOf(wv);
        // The page's JavaScript reports load by itself once opened, with no `onPageFinished` call,
        // unlike the single-button page.
        assertEquals(URL + "#a", sw.getLastLoadedUrl());
        assertTrue(sw.getWebViewClient() instanceof WVJBWebViewClient);
        TinDoubleBackBtnWebViewController.registerHandler(1, "h");
        pageSends(wv, "h", "y");
        TinDoubleBackBtnWebViewController.callHandler("g", "{}");
        assertTrue(sw.getLastEvaluatedJavascript().contains("\"handlerName\":\"g\""));

        sw.pushEntryToHistory(URL);
        sw.pushEntryToHistory(URL + "2");
        click(root, R.id.title_bar_back_icon);
        // With two history entries the back icon goes back once and keeps the page; the shadow
        // history is then at its first entry, so the next click closes.
        assertEquals(1, sw.getGoBackInvocations());
        assertSame(content, root.getParent());
        click(root, R.id.title_bar_back_icon);
        assertNull(root.getParent());
        assertTrue(sw.wasDestroyCalled());
        assertEquals(asList("d-load", "d-1hy", "d-exit"), calls);
    }

    @Test
    public void doublePageCloseIconFollowsTakeOverBackIconDoesNot() {
        ViewGroup root = open(true);
        // Without a takeover the close icon closes the page at once.
        click(root, R.id.title_bar_back_icon_close);
        assertNull(root.getParent());

        root = open(true);
        TinDoubleBackBtnWebViewController.takeOverCloseAction();
        click(root, R.id.title_bar_back_icon_close);
        // After the takeover the close icon only reports "d-action", while the back icon, which
        // has no history to walk, still closes the page.
        assertSame(content, root.getParent());
        click(root, R.id.title_bar_back_icon);
        assertNull(root.getParent());
        assertEquals(asList("d-load", "d-exit", "d-load", "d-action", "d-exit"), calls);
    }

    @Test
    public void pagesStackNewestOnTopAndClosingOneLeavesTheOneBelowWorking() {
        ViewGroup below = open(false);
        ViewGroup top = open(true);
        TinCommWebViewController.callHandler("first", "{}");
        // The single-button controller's `callHandler` reaches the newest page even when that page
        // belongs to the two-button controller.
        assertTrue(shadowOf(web(top)).getLastEvaluatedJavascript().contains("first"));
        click(top, R.id.title_bar_back_icon_close);
        assertNull(top.getParent());

        TinCommWebViewController.callHandler("second", "{}");
        assertTrue(shadowOf(web(below)).getLastEvaluatedJavascript().contains("second"));
        web(below).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(below.getParent());
        // No "c-load" appears because this test never calls `onPageFinished` for the lower page.
        assertEquals(asList("d-load", "d-exit", "c-exit"), calls);
    }

    @Test
    public void keyboardWorkaroundSizesTheShownPage() {
        ViewGroup root = open(false);
        View decor = root.getRootView();
        int h = decor.getHeight();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The first global layout sizes the page root to the decor height.
        assertEquals(h, root.getLayoutParams().height);
        // the visible bottom is now half the root's height: the keyboard counts as shown
        decor.layout(0, 0, decor.getWidth(), 2 * h);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The height stays at the old decor height h rather than following the doubled decor
        // height.
        assertEquals(h, root.getLayoutParams().height);
    }
}
