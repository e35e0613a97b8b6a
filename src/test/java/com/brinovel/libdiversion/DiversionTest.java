/*
 * Tests the diversion and integral-wall calls against a loopback `HttpServer` that records each
 * request and replies with a canned status and body chosen by the request path. System properties
 * point both services at that server, and `setUp` resets static fields and re-runs
 * `TinDiversion.init`, whose parameter request is always the first recorded hit. A shadow stands
 * in for the result callbacks and records each one, tagging it "@bg" when it arrives off the main
 * thread. Tests trigger a call, wait through `await` for hits or callbacks, then assert on the
 * request lines, headers, bodies and callback strings.
 */
package com.brinovel.libdiversion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.brinovel.integralwall.TMIntegralWall;
import com.brinovel.libgame.TinGameActivity;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.telrolin.diversion.TMDiversion;
import com.telrolin.diversion.TMWechatService;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

/** Diversion and integral-wall jobs against a local HTTP server (the servers are named by system properties). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiversionTest.SNative.class)
public class DiversionTest {
    /**
     * Synchronized because the server thread and the library's worker threads add to these lists
     * while the test thread reads them.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    static final List<Object[]> hits = Collections.synchronizedList(new ArrayList<>()); // request line, headers, body
    static final Map<String, Object[]> answers = new ConcurrentHashMap<>(); // path -> status, body
    static final String QR = "/usercenter/v1/wechat/getQR", FOLLOW = "/usercenter/app/device/lock/state",
            PARAM = "/CommonServices/V1/getParams";
    HttpServer server;
    String base;
    Activity activity;

    @Implements(TinDiversion.class) public static class SNative {
        static void rec(String s) { calls.add(Looper.myLooper() == Looper.getMainLooper() ? s : s + "@bg"); }
        @Implementation public static void onFailed(int c, String m) { rec("failed" + c + ":" + m); }
        @Implementation public static void onGetQRUrlSuccess(String u) { rec("qr:" + u); }
        @Implementation public static void onGetFollowStatusFailed(int c, String m) { rec("followFailed" + c + ":" + m); }
        @Implementation public static void OnFollowOfficialAccountsSuccess(boolean b) { rec("follow:" + b); }
        @Implementation public static void OnGetCommonServiceParamFailed(int c, String m) { rec("paramFailed" + c + ":" + m); }
        @Implementation public static void OnGetCommonServiceParamSuccess(String v) { rec("param:" + v); }
    }

    @Before
    public void setUp() throws Exception {
        calls.clear();
        hits.clear();
        // Port 0 lets the system pick a free port; `base` is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            Object[] a = answers.get(x.getRequestURI().getPath());
            // Stores the request line as method plus the raw URI, query included, which is what
            // `uri` returns.
            hits.add(new Object[]{x.getRequestMethod() + " " + x.getRequestURI(), x.getRequestHeaders(),
                    new String(x.getRequestBody().readAllBytes(), "UTF-8")});
            byte[] b = ((String) a[1]).getBytes("UTF-8");
            // The exact body length is sent so the client reads a complete, non-chunked response.
            x.sendResponseHeaders((Integer) a[0], b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("diversion.server", base);
        System.setProperty("integralwall.url", base + "/iw");
        // The parameter value is itself JSON inside a JSON string, carrying type 7, qrtype 3 and
        // mini program type 2, which init reads into the diversion settings.
        answers.put(PARAM, new Object[]{200, "{\"status\":200,\"data\":{\"paramsList\":[{\"paramsValue\":"
                + "\"{\\\"type\\\":\\\"7\\\",\\\"qrtype\\\":\\\"3\\\",\\\"miniProgramType\\\":\\\"2\\\"}\"}]}}"});
        // Resets the settings to values that differ from the ones init should load, so a test can
        // see init overwrite them.
        for (String[] f : new String[][]{{"type", "10"}, {"qrtype", "1"}, {"miniprogramType", "0"}})
            ReflectionHelpers.setStaticField(TMDiversion.class, f[0], Integer.valueOf(f[1]));
        // Cleared so a test can inject its own API object and none survives from an earlier test.
        ReflectionHelpers.setStaticField(TMWechatService.class, "s_api", null);
        activity = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        // The channel contains a space: query strings carry it as "mychan", while headers keep "my
        // chan".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "my chan");
        TinDiversion.init(activity, "wxoa", "pk", "ps", "scan1");
        // Init sends exactly one request, so later requests start at hit index 1.
        await(hits, 1);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("diversion.server");
        System.clearProperty("integralwall.url");
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper each round so posted
     * callbacks run; the final check needs the exact count, so extra entries fail too.
     */
    static void await(List<?> l, int n) throws Exception {
        for (int i = 0; i < 250 && l.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, l.size());
    }

    static String uri(int i) { return (String) hits.get(i)[0]; }

    static void answer(String path, int status, String body) { answers.put(path, new Object[]{status, body}); }

    @Test
    public void initReadsTppv70IntoMiniProgramLaunchWhenWechatInstalled() throws Exception {
        assertEquals("GET " + PARAM + "?paramsKey=TPPV70", uri(0));
        // The init request is answered on another thread, so this waits until the loaded mini
        // program type 2 is visible.
        for (int i = 0; i < 250 && !ReflectionHelpers.getStaticField(TMDiversion.class, "miniprogramType").equals(2); i++) Thread.sleep(20);
        List<Object> sent = new ArrayList<>();
        ReflectionHelpers.setStaticField(TMWechatService.class, "s_api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) ->
                m.getName().equals("isWXAppInstalled") ? true : m.getName().equals("sendReq") && sent.add(a[0])));
        TinDiversion.startDevisionWithScene("s1", "t1", true);
        shadowOf(Looper.getMainLooper()).idle();
        WXLaunchMiniProgram.Req r = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals(2, r.miniprogramType);
        // The path carries type=7 and qrtype=3 from the TPPV70 parameter, and the channel without
        // its space.
        assertTrue(r.path, r.path.startsWith("pages/index/index?sceneValue=s1&diversionTarget=t1&platform=android"
                + "&channel=mychan&userType=vistor&type=7&qrtype=3&"));
        assertTrue(r.path.endsWith("&productKey=pk&productSecretKey=ps&productVersion=1.0"));
        // Launching the mini program makes no HTTP request beyond the one from init.
        assertEquals(1, hits.size());
    }

    @Test
    public void qrUrlReachesNativeOnUiThreadAndRequestsCarryTmHeaders() throws Exception {
        answer(QR, 200, "{\"status\":200,\"data\":{\"showQrCode\":\"http://qr/1\"}}");
        TinDiversion.startDevisionWithScene("s1", "t1", false);
        await(calls, 1);
        assertEquals(Arrays.asList("qr:http://qr/1"), calls);
        assertEquals("GET " + QR + "?sceneValue=s1&diversionTarget=t1&platform=android&channel=mychan&userType=vistor"
                + "&receiveCourseWay=code&scanType=scan1&productKey=pk", uri(1));
        String[] h = {"appBundleIdentifier", "com.brinovel.JoJoCompetition", "appChannel", "my chan",
                "appIdentityVersion", "1.0", "deviceModel", Build.MODEL, "deviceOS", "android",
                "deviceOSVersion", Build.VERSION.RELEASE, "deviceUniqueIdentifier", TinDiversion.uuid(),
                "productVersion", "1.0", "productKey", "pk", "productSecretKey", "ps"};
        // Every recorded request, including the init one, must carry each TM-UserAgent header from
        // the name/value pairs above.
        for (Object[] hit : hits)
            for (int i = 0; i < h.length; i += 2)
                assertEquals(h[i], h[i + 1], ((Headers) hit[1]).getFirst("TM-UserAgent-" + h[i]));
    }

    @Test
    public void qrFailuresReachNative() throws Exception {
        answer(QR, 200, "{\"status\":403}");
        TinDiversion.startDevisionWithScene("s1", "", false);
        await(calls, 1);
        answer(QR, 500, "{}");
        TinDiversion.startDevisionWithScene("s1", "", false);
        await(calls, 2);
        answer(QR, 200, "not json");
        TinDiversion.startDevisionWithScene("s1", "", false);
        await(calls, 3);
        // A business status of 403 gives code 403 with an empty message, HTTP 500 gives 1003, and
        // a non-JSON 200 body gives a QR callback carrying the request URL itself: the base plus
        // the fourth hit's URI with "GET " cut off.
        assertEquals(Arrays.asList("failed403:", "failed1003:", "qr:" + base + uri(3).substring(4)), calls);
    }

    @Test
    public void followStatusBothOverloads() throws Exception {
        answer(FOLLOW, 200, "{\"status\":200,\"data\":{\"unlocked\":true}}");
        TinDiversion.getFollowOfficialAccountsStatus("wxA", "open1");
        await(calls, 1);
        answer(FOLLOW, 200, "{\"status\":200,\"data\":{\"unlocked\":false}}");
        TinDiversion.getFollowOfficialAccountsStatus();
        await(calls, 2);
        assertEquals(Arrays.asList("follow:true", "follow:false"), calls);
        // The two-argument overload sends both values as query parameters.
        assertTrue(uri(1).contains("=wxA&") && uri(1).contains("=open1&"));
        assertEquals("GET " + FOLLOW + "?deviceUniqueIdentifier=" + TinDiversion.uuid()
                + "&appBundleIdentifier=com.brinovel.JoJoCompetition&productVersion=1.0", uri(2));
    }

    @Test
    public void followStatusFailuresReachNative() throws Exception {
        answer(FOLLOW, 200, "{\"status\":401}");
        TinDiversion.getFollowOfficialAccountsStatus();
        await(calls, 1);
        answer(FOLLOW, 200, "<html>");
        TinDiversion.getFollowOfficialAccountsStatus("a", "b");
        await(calls, 2);
        answer(FOLLOW, 404, "");
        TinDiversion.getFollowOfficialAccountsStatus();
        await(calls, 3);
        // Status 401 reports 401, a non-JSON body reports -1, and HTTP 404 reports 1003 with a
        // message that is not fixed, hence the prefix check.
        assertEquals(Arrays.asList("followFailed401:", "followFailed-1:"), calls.subList(0, 2));
        assertTrue(calls.get(2), calls.get(2).startsWith("followFailed1003:"));
    }

    @Test
    public void commonParamGivesFirstNonEmptyValue() throws Exception {
        answer(PARAM, 200, "{\"status\":200,\"data\":{\"paramsList\":[{\"paramsValue\":\"\"},{\"paramsValue\":\"v2\"},{\"paramsValue\":\"v3\"}]}}");
        TinDiversion.commonServicesGetParam("K1");
        await(calls, 1);
        // The empty first value is skipped and the second value is returned, leaving the third
        // unused.
        assertEquals(Arrays.asList("param:v2"), calls);
        assertEquals("GET " + PARAM + "?paramsKey=K1", uri(1));
    }

    @Test
    public void commonParamFailuresReachNative() throws Exception {
        answer(PARAM, 200, "oops");
        TinDiversion.commonServicesGetParam("K1");
        await(calls, 1);
        answer(PARAM, 500, "");
        TinDiversion.commonServicesGetParam("K1");
        await(calls, 2);
        // A non-JSON body reports -1; HTTP 500 reports 1003 with a variable message.
        assertEquals("paramFailed-1:", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("paramFailed1003:"));
    }

    @Test
    public void bodyCutOffIsAFailure() throws Exception {
        // A one-connection raw socket is used because the test server cannot send a deliberately
        // broken body.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket c = s.accept()) {
                BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
                while (!r.readLine().isEmpty()) ;
                // Declares a chunk of hex 40, that is 64 bytes, but sends only 9 and then closes,
                // so reading the body fails partway.
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"status\"".getBytes());
            } catch (Exception e) {
            }
        }).start();
        // Overrides the property set in `setUp`; `tearDown` clears it afterwards.
        System.setProperty("diversion.server", "http://127.0.0.1:" + s.getLocalPort());
        TinDiversion.commonServicesGetParam("K1");
        await(calls, 1);
        assertTrue(calls.get(0), calls.get(0).startsWith("paramFailed1003:"));
        s.close();
    }

    @Test
    public void uuidIsStable() {
        String u = TinDiversion.uuid();
        assertFalse(u.isEmpty());
        assertEquals(u, TinDiversion.uuid());
    }

    @Test
    public void integralWallPostsIdentifierAndStopsOnSuccess() throws Exception {
        Throwable[] error = new Throwable[1];
        // Runs registration on a thread without a Looper so creating the handler there must not
        // throw.
        Thread game = new Thread(() -> { // the game's GL thread has no Looper
            try {
                TMIntegralWall.setContext(activity);
                TMIntegralWall.registerIntegrallWall("{\"appId\":\"a1\"}");
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        game.start();
        game.join();
        assertNull(error[0]);
        answer("/iw", 200, "");
        // Registration leaves a handler in place while the upload is pending.
        assertNotNull(ReflectionHelpers.getStaticField(TMIntegralWall.class, "mHandler"));
        TMIntegralWall.uploadIdentifer("u1");
        await(hits, 2);
        assertEquals("POST /iw", uri(1));
        JSONObject body = new JSONObject((String) hits.get(1)[2]);
        assertEquals("a1", body.getString("appId"));
        assertEquals("u1", body.getString("userId"));
        Headers h = (Headers) hits.get(1)[1];
        assertEquals("com.brinovel.JoJoCompetition", h.getFirst("TM-UserAgent-appBundleIdentifier"));
        assertEquals("my chan", h.getFirst("TM-UserAgent-appChannel"));
        assertEquals("android", h.getFirst("TM-UserAgent-deviceOS"));
        assertFalse(h.getFirst("TM-UserAgent-deviceUniqueIdentifier").isEmpty());
        // Waits up to about 2 seconds for the handler to be cleared after the 200 reply.
        for (int i = 0; i < 100 && ReflectionHelpers.getStaticField(TMIntegralWall.class, "mHandler") != null; i++) Thread.sleep(20);
        assertNull(ReflectionHelpers.getStaticField(TMIntegralWall.class, "mHandler")); // no retry after 200

        // Invalid JSON in the registration string must surface as a `JSONException`.
        assertThrows(JSONException.class, () -> TMIntegralWall.registerIntegrallWall("not json"));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("UMENG_CHANNEL"); // a build without a channel
        TMIntegralWall.uploadIdentifer("u2");
        await(hits, 3);
        // Without channel metadata the channel header is sent as an empty string rather than left
        // out.
        assertEquals("", ((Headers) hits.get(2)[1]).getFirst("TM-UserAgent-appChannel"));
        assertEquals("android", ((Headers) hits.get(2)[1]).getFirst("TM-UserAgent-deviceOS"));
    }
}
