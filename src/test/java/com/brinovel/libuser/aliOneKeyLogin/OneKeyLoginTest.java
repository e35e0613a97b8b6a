/*
 * Drives one-key phone sign-in from a Robolectric game activity and checks what reaches the five
 * static callbacks of TinUserAliOneKeyLogin, which ShadowLogin records as short strings in call
 * order. ShadowEnv sets what the auth helper's environment check answers. setUp resets both
 * shadows and the stored token, then gives the login class a freshly set-up game activity as its
 * context. The page labels are read back by reflection from the helper's static instance. Token
 * results are fed in either through the helper or straight into its registered listener, and the
 * main looper must be idled before any callback appears.
 */
package com.brinovel.libuser.aliOneKeyLogin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.brinovel.libgame.TinGameActivity;
import com.brinovel.libuser.R;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 38: one-key login through the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OneKeyLoginTest.ShadowLogin.class, OneKeyLoginTest.ShadowEnv.class})
public class OneKeyLoginTest {

    // Each callback appends one string, e.g. a failure with code 600008 becomes "failed 600008 "
    // followed by the message, so a test can compare the whole sequence with a single toString.
    // The list is static and shared by every test, which is why setUp clears it.
    @Implements(TinUserAliOneKeyLogin.class)
    public static class ShadowLogin {
        static List<String> calls = new ArrayList<>();
        @Implementation
        public static void oneKeyEventCallback(int code) { calls.add("event " + code); }
        @Implementation
        public static void oneKeyTokenSuccessCallback(String token) { calls.add("ok " + token); }
        @Implementation
        public static void oneKeyTokenFailedCallback(int code, String msg) { calls.add("failed " + code + " " + msg); }
        @Implementation
        public static void oneKeyCheckEnableCallback(boolean enable) { calls.add("enable " + enable); }
        @Implementation
        public static void oneKeyCloseDialogCallback() { calls.add("close"); }
    }

    // checkEnvAvailable answers with the static env flag; setUp sets it to false, so a token
    // request fails unless a test sets the flag first.
    @Implements(PhoneNumberAuthHelper.class)
    public static class ShadowEnv {
        static boolean env;
        @Implementation
        public boolean checkEnvAvailable() { return env; }
    }

    private Activity game;

    @Before
    public void setUp() {
        ShadowLogin.calls.clear();
        ShadowEnv.env = false;
        // Removes any token an earlier test stored, because the success test checks the stored
        // token afterwards.
        ReflectionHelpers.setStaticField(TinUserAliOneKeyLogin.class, "mToken", "");
        game = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        TinUserAliOneKeyLogin.setContext(game, "sdk-info");
    }

    // Follows the helper's static instance to its authUIConfig object and returns the named field,
    // so the labels chosen by startOneKeyLogin can be checked without searching for views.
    private static String ui(String field) {
        Object helper = ReflectionHelpers.getStaticField(PhoneNumberAuthHelper.class, "instance");
        Object config = ReflectionHelpers.getField(helper, "authUIConfig");
        return ReflectionHelpers.getField(config, field);
    }

    private static void answer(String json) {
        PhoneNumberAuthHelper helper = ReflectionHelpers.getStaticField(PhoneNumberAuthHelper.class, "instance");
        helper.answerTokenForTest(json);
    }

    @Test
    public void loginShowsPageAndFailureClosesItAndReachesNative() {
        // Mode 0 gives the login labels, and 5 is a timeout in seconds, which shows up in the log
        // as 5000 ms.
        TinUserAliOneKeyLogin.startOneKeyLogin(0, 5);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.onekey_bg).getVisibility());
        assertEquals("本机号码登录", ui("navText"));
        assertEquals("若该手机号未注册，系统将自动注册并登录", ui("sloganText"));
        assertEquals("本机号码一键登录", ui("logBtnText"));
        assertTrue(ShadowLog.getLogsForTag("PhoneNumberAuthHelper").stream()
                .anyMatch(l -> l.msg.equals("token requested, timeout 5000 ms")));

        // Idling runs the failure posted for the unavailable environment: the page closes first,
        // then the failure and event callbacks follow with the same code.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isShowing());
        assertEquals("[close, failed 600008 phone-number sign-in is not available on this device, event 600008]",
                ShadowLogin.calls.toString());
    }

    @Test
    public void successCodeStoresTokenOtherCodeOnlyReportsEvent() {
        // Mode 1 switches all three labels to the binding texts.
        TinUserAliOneKeyLogin.startOneKeyLogin(1, 5);
        assertEquals("本机号码绑定", ui("navText"));
        assertEquals("为保证您的账号权益，请您绑定手机", ui("sloganText"));
        assertEquals("本机号码一键绑定", ui("logBtnText"));
        // With code 600000 the token goes to the success callback and is kept, so
        // getAliOneKeyToken returns "tk1".
        answer("{\"code\":\"600000\",\"msg\":\"ok\",\"token\":\"tk1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[close, ok tk1, event 600000]", ShadowLogin.calls.toString());
        assertEquals("tk1", TinUserAliOneKeyLogin.getAliOneKeyToken());

        ShadowLogin.calls.clear();
        TinUserAliOneKeyLogin.startOneKeyLogin(1, 5);
        // Another code, here 600001, only closes the page and reports the event; the token in the
        // JSON is ignored and the earlier "tk1" stays.
        answer("{\"code\":\"600001\",\"token\":\"tk2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[close, event 600001]", ShadowLogin.calls.toString());
        assertEquals("tk1", TinUserAliOneKeyLogin.getAliOneKeyToken());
    }

    @Test
    public void unreadableResultsAreReportedAsFailures() {
        PhoneNumberAuthHelper helper = ReflectionHelpers.getStaticField(PhoneNumberAuthHelper.class, "instance");
        // Uses the listener the helper holds directly, so results that are not valid JSON can be
        // sent.
        TokenResultListener listener = ReflectionHelpers.getField(helper, "listener");
        listener.onTokenSuccess("not json");
        listener.onTokenFailed("");
        shadowOf(Looper.getMainLooper()).idle();
        // Text that cannot be parsed and an empty failure text are both reported as code -1 with
        // the raw text as message, each wrapped by close and event -1 like any other failure.
        assertEquals("[close, failed -1 not json, event -1, close, failed -1 , event -1]", ShadowLogin.calls.toString());
    }

    @Test
    public void environmentCheckReachesNativeAndIsReturned() {
        // Each check sends its answer to the enable callback, and simSupportedIsOK returns the
        // latest answer, so the two rounds give false and then true.
        TinUserAliOneKeyLogin.checkOneKeyEnable();
        assertFalse(TinUserAliOneKeyLogin.simSupportedIsOK());
        ShadowEnv.env = true;
        TinUserAliOneKeyLogin.checkOneKeyEnable();
        assertTrue(TinUserAliOneKeyLogin.simSupportedIsOK());
        assertEquals("[enable false, enable true]", ShadowLogin.calls.toString());
    }
}
