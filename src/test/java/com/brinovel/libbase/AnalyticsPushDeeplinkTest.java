/*
 * Robolectric tests that start the app through TinGameActivity and check what reaches each
 * analytics library, the push library and the deep-link path. Shadows replace the MobclickAgent,
 * StatService and PushAgent calls and the native entry points, each appending a readable string to
 * the shared calls list. The Sensors events are captured through a track callback, and GrowingIO's
 * own tracked-event list is read directly. Each test compares these records with the exact
 * sequence it expects.
 */
package com.brinovel.libbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.Uri;

import com.baidu.mobstat.*;
import com.brinovel.libbase.deeplink.MiddleActivity;
import com.brinovel.libgame.TinGameActivity;
import com.growingio.android.sdk.collection.GrowingIO;
import com.microquation.linkedme.android.util.LinkProperties;
import com.sensorsdata.analytics.android.sdk.*;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9-11: analytics facade, push, deep link, through the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AnalyticsPushDeeplinkTest.Um.class, AnalyticsPushDeeplinkTest.Bd.class,
        AnalyticsPushDeeplinkTest.Push.class, AnalyticsPushDeeplinkTest.PushNative.class,
        AnalyticsPushDeeplinkTest.LinkNative.class})
public class AnalyticsPushDeeplinkTest {
    // Static, so every shadow can write to it. tearDown clears it, and tests clear it again after
    // starting the activity so that startup calls are not counted.
    static final List<String> calls = new ArrayList<>();

    // Records each MobclickAgent call as "um ..." with its arguments joined by spaces, and
    // performs nothing else.
    @Implements(MobclickAgent.class)
    public static class Um {
        @Implementation public static void onProfileSignIn(String u) { calls.add("um in " + u); }
        @Implementation public static void onProfileSignOff() { calls.add("um out"); }
        @Implementation public static void onEvent(Context c, String e) { calls.add("um " + e); }
        @Implementation public static void onEvent(Context c, String e, String l) { calls.add("um " + e + " " + l); }
        @Implementation public static void onEvent(Context c, String e, Map<String, String> m) { calls.add("um " + e + " " + m); }
        @Implementation public static void registerPreProperties(Context c, JSONObject o) { calls.add("um pre " + o); }
        @Implementation public static void clearPreProperties(Context c) { calls.add("um clear"); }
        @Implementation public static void onPageStart(String p) { calls.add("um page " + p); }
        @Implementation public static void onPageEnd(String p) { calls.add("um end " + p); }
    }

    // Records each StatService call as "bd ...". onEventEnd and onPageEnd share the "bd end"
    // prefix and differ only in their arguments.
    @Implements(StatService.class)
    public static class Bd {
        @Implementation public static void setDebugOn(boolean b) { calls.add("bd debug " + b); }
        @Implementation public static void setUserId(Context c, String u) { calls.add("bd uid " + u); }
        @Implementation public static void onEvent(Context c, String e, String l) { calls.add("bd " + e + " " + l); }
        @Implementation public static void onEvent(Context c, String e, String l, int n, Map<String, String> m) {
            calls.add("bd " + e + " " + l + " " + n + " " + m);
        }
        @Implementation public static void onEventStart(Context c, String e, String l) { calls.add("bd start " + e + " " + l); }
        @Implementation public static void onEventEnd(Context c, String e, String l) { calls.add("bd end " + e + " " + l); }
        @Implementation public static void onEventEnd(Context c, String e, String l, Map<String, String> m) {
            calls.add("bd end " + e + " " + l + " " + m);
        }
        @Implementation public static void onPageStart(Context c, String p) { calls.add("bd page " + p); }
        @Implementation public static void onPageEnd(Context c, String p) { calls.add("bd end " + p); }
        @Implementation public static void setPushId(Context c, MtjConfig.PushPlatform p, String id) {
            // The last word tells whether the context passed in was the Application, which the
            // push test expects to be true.
            calls.add("bd push " + p + " " + id + " " + (c instanceof Application));
        }
    }

    @Implements(PushAgent.class)
    public static class Push {
        /**
         * Holds whatever callback TinPushMessage registered, so a test can fire onSuccess itself.
         * It stays null if register was never called.
         */
        static IUmengRegisterCallback callback;
        /**
         * Replaces the real registration, so nothing reaches the push service and the test decides
         * when registration succeeds.
         */
        @Implementation protected void register(IUmengRegisterCallback cb) { callback = cb; }
        @Implementation protected void onAppStart() { calls.add("pushStart"); }
    }

    @Implements(TinPushMessage.class)
    public static class PushNative {
        /**
         * Stands in for the native message entry point, recording the message text and whether it
         * came from a tap.
         */
        @Implementation protected void onGetMessage(String m, boolean click) { calls.add("push " + m + " " + click); }
    }

    @Implements(TinDeeplink.class)
    public static class LinkNative {
        /**
         * Stands in for the native deep-link entry point, recording the message passed to it.
         */
        @Implementation public static void onGetMessage(String m) { calls.add("link " + m); }
    }

    // Synchronized, because the Sensors callback runs on the library's own thread while the test
    // thread reads the list.
    final List<String> sensors = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        SensorsDataAPI.sharedInstance().setTrackEventCallBack((name, props) -> {
            // Names starting with "$" are the library's automatic events and are skipped. The
            // label or k property is appended, so e2 with label L gives "e2 L", e3 with k=v gives
            // "e3 v", and an event with neither gives "t1 ".
            if (!name.startsWith("$")) sensors.add(name + " " + props.optString("label") + props.optString("k"));
            return false; // recorded here, never stored or sent
        });
    }

    @After
    public void tearDown() throws Exception {
        calls.clear();
        Push.callback = null;
        // Put back to true after every test, so whatever a test did to this static field does not
        // reach the next one.
        ReflectionHelpers.setStaticField(TinPushMessage.class, "isSupport", true);
    }

    private void awaitSensors(int n) throws InterruptedException {
        // Waits at most 150 × 20 ms, that is 3 seconds, and then returns quietly. A missing event
        // then shows up in the following assertion, which prints the actual list.
        for (int i = 0; i < 150 && sensors.size() < n; i++) Thread.sleep(20);
    }

    // Returns only the events tracked after index from, each as "name properties", so events from
    // app startup are left out.
    private static List<String> growing(int from) {
        List<String> out = new ArrayList<>();
        List<GrowingIO.TrackedEvent> all = GrowingIO.getInstance().getTrackedEvents();
        for (GrowingIO.TrackedEvent e : all.subList(from, all.size())) out.add(e.name + " " + e.properties);
        return out;
    }

    @Test
    public void userIdAndEventReachEverySdk() throws Exception {
        // setup runs the activity through create, start and resume, so the app's startup code has
        // run before the facade is used.
        Robolectric.buildActivity(TinGameActivity.class).setup();
        calls.clear();
        // Baseline count of GrowingIO events, so growing(g) below returns only the events from
        // this test.
        int g = GrowingIO.getInstance().getTrackedEvents().size();
        TinAnalyse.setUserId("u1");
        assertEquals("u1", GrowingIO.getInstance().getUserId());
        assertEquals("u1", SensorsDataAPI.sharedInstance().getLoginId());
        TinAnalyse.trackEvent("level_start");
        TinAnalyse.trackEvent("shop_open");
        TinAnalyse.clearUserId();
        assertNull(GrowingIO.getInstance().getUserId());
        assertNull(SensorsDataAPI.sharedInstance().getLoginId());
        // Each facade call reaches MobclickAgent before StatService. A plain trackEvent gives
        // StatService the label label_placehold, and clearUserId sends it a null user id.
        assertEquals(Arrays.asList("um in u1", "bd uid u1", "um level_start", "bd level_start label_placehold",
                "um shop_open", "bd shop_open label_placehold", "um out", "bd uid null"), calls);
        // Without a label, GrowingIO receives null properties.
        assertEquals(Arrays.asList("level_start null", "shop_open null"), growing(g));
        awaitSensors(2);
        // Compared as sets, because the background thread does not guarantee the order of events.
        assertEquals(new HashSet<>(Arrays.asList("level_start ", "shop_open ")), new HashSet<>(sensors));
    }

    @Test
    public void labelsMapsTimersPagesTagsAndConversionGoWhereTheCodeSends() throws Exception {
        Robolectric.buildActivity(TinGameActivity.class).setup();
        calls.clear();
        int g = GrowingIO.getInstance().getTrackedEvents().size();
        // Logging is switched off first, so the assertion proves that setEnableLog itself turned
        // it on. "bd debug true" is expected first in calls for the same reason.
        SALog.setEnableLog(false);
        TinAnalyse.setEnableLog();
        assertTrue(SALog.isLogEnabled());
        Map<String, String> m = Collections.singletonMap("k", "v");
        TinAnalyse.trackEvent("e2", "L");
        TinAnalyse.trackEvent("e3", m);
        TinAnalyse.beginEvent("t1");
        TinAnalyse.endEvent("t1");
        TinAnalyse.beginEvent("t2", "L");
        TinAnalyse.endEvent("t2", "L");
        TinAnalyse.beginEvent("t3", m);
        TinAnalyse.endEvent("t3", m);
        TinAnalyse.beginPage("p");
        TinAnalyse.endPage("p");
        TinAnalyse.setUserTag("tag", "x");
        TinAnalyse.clearUserTag();
        TinAnalyse.setConversionParam("ev", "y");
        // Expected details: map events give StatService label_placehold, count 1 and the map; a
        // timer started with a map passes no map at its start and carries it only at its end;
        // setUserTag reaches MobclickAgent as pre-properties; setConversionParam adds nothing to
        // calls.
        assertEquals(Arrays.asList("bd debug true", "um e2 L", "bd e2 L", "um e3 {k=v}", "bd e3 label_placehold 1 {k=v}",
                "bd start t1 label_placehold", "bd end t1 label_placehold", "bd start t2 L", "bd end t2 L",
                "bd start t3 label_placehold", "bd end t3 label_placehold {k=v}", "um page p", "bd page p",
                "um end p", "bd end p", "um pre {\"tag\":\"x\"}", "um clear"), calls);
        // Among the GrowingIO events, the timers leave no entry, while the page counts as one
        // event named p with null properties.
        assertEquals(Arrays.asList("e2 {\"label\":\"L\"}", "e3 {\"k\":\"v\"}", "p null"), growing(g));
        // The user tag and the conversion parameter are checked in GrowingIO's people variables
        // and evars rather than in calls.
        assertEquals("x", GrowingIO.getInstance().getPeopleVariables().getString("tag"));
        assertEquals("y", GrowingIO.getInstance().getEvars().getString("ev"));
        awaitSensors(6);
        // Sensors receives the three timers and the page as events, besides e2 and e3.
        assertEquals(new HashSet<>(Arrays.asList("e2 L", "e3 v", "t1 ", "t2 L", "t3 v", "p ")), new HashSet<>(sensors));
    }

    @Test
    public void pushTokenGoesToBaiduAndNotificationStringExtrasReachNative() {
        // Relies on the app having already registered with PushAgent while the test application
        // started. Firing onSuccess by hand should pass the token to StatService under the UMENG
        // platform.
        Push.callback.onSuccess("tok");
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TinGameActivity.class)
                .putExtra("a", "1").putExtra("n", 5);
        Robolectric.buildActivity(TinGameActivity.class, launch).setup();
        // onAppStart is expected twice in this run, and the notification extras last, marked as
        // clicked.
        assertEquals(Arrays.asList("bd push UMENG tok true", "pushStart", "pushStart", "push {\"a\":\"1\"} true"), calls);
    }

    @Test
    public void disableBeforeRegisterLeavesPushOff() throws Exception {
        // Clearing pushAgent lets the register call below start without a stored PushAgent, so it
        // can show that disable blocks it.
        ReflectionHelpers.setStaticField(TinPushMessage.class, "pushAgent", null);
        Push.callback = null;
        TinPushMessage.disable();
        TinPushMessage.shareInstance().register(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TinGameActivity.class).putExtra("a", "1");
        Robolectric.buildActivity(TinGameActivity.class, launch).setup();
        assertNull(Push.callback);
        // Nothing at all is expected: no registration, no app-start call and no message forwarded
        // to native code.
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void linkOpensMiddleActivityWhoseControlParamsReachNative() throws Exception {
        // A lkme link whose query holds the control parameters id=7 and channel=wx.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("lkme://open?id=7&channel=wx"))
                .setClass(RuntimeEnvironment.getApplication(), TinGameActivity.class);
        TinGameActivity a = Robolectric.buildActivity(TinGameActivity.class, view).setup().get();
        // The game activity is expected to start MiddleActivity rather than handle the link
        // itself.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MiddleActivity.class.getName(), next.getComponent().getClassName());
        // The link's properties ride on the started intent under lmLinkProperties, with the query
        // parameters as control parameters.
        LinkProperties p = next.getParcelableExtra("lmLinkProperties");
        assertEquals(Map.of("id", "7", "channel", "wx"), p.getControlParams());
        // MiddleActivity finishes during create. The last native call is then expected to be the
        // control parameters as a JSON object.
        assertTrue(Robolectric.buildActivity(MiddleActivity.class, next).create().get().isFinishing());
        assertEquals("link " + new JSONObject(p.getControlParams()), calls.get(calls.size() - 1));
    }

    @Test
    public void middleActivityWithoutLinkFinishesAndSendsNothing() {
        // Cleared first, so anything recorded while the application started is not counted.
        calls.clear();
        // Without link properties in its intent, MiddleActivity still finishes during create, and
        // nothing is expected to reach native code.
        assertTrue(Robolectric.buildActivity(MiddleActivity.class).create().get().isFinishing());
        assertEquals(Collections.emptyList(), calls);
    }
}
