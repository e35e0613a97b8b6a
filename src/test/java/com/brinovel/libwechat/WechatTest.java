/*
 * Checks the WeChat wrappers in both directions: requests as the wrappers build them, and
 * responses as they reach each wrapper's onGetResp. setUp gives TinWechatService a game activity
 * and an app key, then swaps its static IWXAPI for a proxy. The proxy answers isWXAppInstalled
 * from a flag, keeps every sendReq argument in sent and passes all other calls to the real API.
 * The shadows record each response as the wrapper name plus errCode in resps. Responses enter
 * through entry activities built from intents that carry the extras the SDK checks. The resume
 * tests rebuild the game activity while a login or payment is still pending.
 */
package com.brinovel.libwechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.*;
import android.os.Bundle;
import android.os.Looper;

import com.brinovel.libgame.TinGameActivity;
import com.telrolin.diversion.TMWXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.*;
import com.tencent.mm.opensdk.modelbiz.*;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

/** WeChat jobs: requests as built (captured at IWXAPI.sendReq) and responses routed to native. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WechatTest.SLogin.class, WechatTest.SShare.class, WechatTest.SPay.class, WechatTest.SSub.class})
public class WechatTest {
    // Synchronized; one test polls it with sleeps until two reports have come in.
    static final List<String> resps = Collections.synchronizedList(new ArrayList<>());
    // Requests in the order sendReq received them; req() takes them out one at a time.
    static final List<BaseReq> sent = new ArrayList<>();
    static boolean installed;
    ActivityController<TinGameActivity> game;

    // Each shadow turns a response into the wrapper name followed by errCode, such as "login0" or
    // "pay-1".
    @Implements(TinWechatLogin.class) public static class SLogin {
        @Implementation public static void onGetResp(SendAuth.Resp r) { resps.add("login" + r.errCode); } }
    @Implements(TinWechatShare.class) public static class SShare {
        @Implementation public static void onGetResp(SendMessageToWX.Resp r) { resps.add("share" + r.errCode); } }
    @Implements(TinWechatPay.class) public static class SPay {
        @Implementation public static void onGetResp(PayResp r) { resps.add("pay" + r.errCode); } }
    @Implements(TinWechatSubscribeMsg.class) public static class SSub {
        @Implementation public static void onGetResp(SubscribeMessage.Resp r) { resps.add("sub" + r.errCode); } }

    @Before
    public void setUp() throws Exception {
        resps.clear();
        sent.clear();
        installed = true;
        // Clears the pending flags, the received flag and the lastTime entries, so a pending
        // request or a recent response from another test plays no part.
        TinWechatLogin.callWXLoginFunction = TinWechatPay.callWXpayFunction = TinWXEntryActivity.receiveWXnotifly = false;
        ReflectionHelpers.<android.util.SparseLongArray>getStaticField(TinWXEntryActivity.class, "lastTime").clear();
        // With s_api null, setKey below creates the API that is then read back and wrapped.
        ReflectionHelpers.setStaticField(TinWechatService.class, "s_api", null);
        game = Robolectric.buildActivity(TinGameActivity.class).setup();
        TinWechatService.setContext(game.get());
        TinWechatService.setKey("wxapp1");
        IWXAPI real = ReflectionHelpers.getStaticField(TinWechatService.class, "s_api");
        // WeChat is another app: this stand-in says it is installed and keeps what would be sent
        ReflectionHelpers.setStaticField(TinWechatService.class, "s_api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) ->
                m.getName().equals("isWXAppInstalled") ? installed
                        : m.getName().equals("sendReq") ? sent.add((BaseReq) a[0]) : m.invoke(real, a)));
    }

    // Idles the main looper so posted sends take place, requires exactly one request, and removes
    // it so the next call starts from an empty list; the cast follows the type of the variable it
    // is assigned to.
    static <T> T req() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        return (T) sent.remove(0);
    }

    @Test
    public void loginMarksPendingAndSendsAuth() {
        // start marks login as pending at once and sends an auth request with this scope and
        // state.
        TinWechatLogin.start();
        assertTrue(TinWechatLogin.callWXLoginFunction);
        SendAuth.Req r = req();
        assertEquals("snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact", r.scope);
        assertEquals("tinman", r.state);
        // When WeChat is reported missing, nothing is sent.
        installed = false;
        TinWechatLogin.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
    }

    @Test
    public void payMarksPendingAndSendsPayReq() {
        // The arguments map in order to partnerId, prepayId, nonceStr, sign and timeStamp; appId
        // comes from setKey and the package value is "Sign=WXPay".
        TinWechatPay.start("partner", "prepay", "nonce", "sign", "123");
        assertTrue(TinWechatPay.callWXpayFunction);
        PayReq r = req();
        assertEquals(Arrays.asList("wxapp1", "partner", "prepay", "nonce", "sign", "123", "Sign=WXPay"),
                Arrays.asList(r.appId, r.partnerId, r.prepayId, r.nonceStr, r.sign, r.timeStamp, r.packageValue));
    }

    // Writes a 40 by 30 red PNG into the cache directory and returns its path, giving a picture of
    // known size and colour.
    static String redPng() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        Files.write(f.toPath(), o.toByteArray());
        return f.getPath();
    }

    // The mask keeps only the high four bits of each channel, e.g. 0xFFFF0000 & M gives
    // 0xFFF00000, so small rounding differences do not fail a colour check.
    static final int M = 0xFFF0F0F0; // colours compared coarsely: the icon is drawn in RGB_565, images may be JPEG

    static Bitmap decode(byte[] d) { return BitmapFactory.decodeByteArray(d, 0, d.length); }

    // Requires a 100 by 100 thumbnail even though the source picture is 40 by 30, and compares the
    // colour of its centre pixel.
    static void assertThumb(WXMediaMessage m, int color) {
        Bitmap t = decode(m.thumbData);
        assertEquals(100, t.getWidth());
        assertEquals(100, t.getHeight());
        assertEquals(color & M, t.getPixel(50, 50) & M);
    }

    @Test
    public void shareSendsWebPageWithThumbFromFile() throws Exception {
        // A page share reuses the title as the description and uses the file as the thumbnail.
        TinWechatShare.start("Title", redPng(), "https://page/1", SendMessageToWX.Req.WXSceneSession);
        SendMessageToWX.Req r = req();
        assertEquals(SendMessageToWX.Req.WXSceneSession, r.scene);
        assertEquals("Title", r.message.title);
        assertEquals("Title", r.message.description);
        assertEquals("https://page/1", ((WXWebpageObject) r.message.mediaObject).webpageUrl);
        assertThumb(r.message, Color.RED);
    }

    @Test
    public void shareFallsBackToAppIconAndSendsImageToTimelineWithoutUrl() throws Exception {
        // A path with no file behind it falls back to the app icon for the thumbnail and still
        // shares a web page.
        TinWechatShare.start("T", "/missing.png", "https://page/2", SendMessageToWX.Req.WXSceneSession);
        SendMessageToWX.Req r = req();
        assertThumb(r.message, 0xFF1E88E5); // the colour of drawable/icon.png
        assertTrue(r.message.mediaObject instanceof WXWebpageObject);

        // With an empty URL the picture goes to the timeline as an image, even though the session
        // scene was asked for. The transaction starts with "img" and the image data keeps the full
        // 40 pixel width.
        TinWechatShare.start("T", redPng(), "", SendMessageToWX.Req.WXSceneSession);
        r = req();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, r.scene);
        assertTrue(r.transaction.startsWith("img"));
        Bitmap img = decode(((WXImageObject) r.message.mediaObject).imageData);
        assertEquals(40, img.getWidth());
        assertEquals(Color.RED & M, img.getPixel(5, 5) & M);
        assertThumb(r.message, Color.RED);
    }

    @Test
    public void subscribeMessageAndMiniProgramRequests() {
        // Subscribe and mini-program requests carry their arguments over unchanged.
        TinWechatSubscribeMsg.start(7, "tpl1", "res1");
        SubscribeMessage.Req s = req();
        assertEquals(7, s.scene);
        assertEquals("tpl1", s.templateID);
        assertEquals("res1", s.reserved);

        TinLaunchMiniProgram.start("gh_1", "pages/a?x=1", 2);
        WXLaunchMiniProgram.Req m = req();
        assertEquals("gh_1", m.userName);
        assertEquals("pages/a?x=1", m.path);
        assertEquals(2, m.miniprogramType);
    }

    /** The intent WeChat sends to the app's wxapi.WXEntryActivity with a response. */
    static Activity openEntry(Object r) throws Exception {
        Bundle b = new Bundle();
        r.getClass().getMethod("toBundle", Bundle.class).invoke(r, b);
        // Besides the bundle, the intent carries the extras the SDK reads before accepting a
        // message: the token key, content, SDK version, sending package, and a checksum value made
        // from the same content, version and package.
        Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.brinovel.JoJoCompetition.wxapi.WXEntryActivity")
                .putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "c").putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("c", 1, "com.tencent.mm"));
        // Only create runs, and by then the entry has already handled the message and finished.
        return Robolectric.buildActivity(TinWXEntryActivity.class, i).create().get();
    }

    @Test
    public void entryActivityRoutesEachResponseDropsRepeatAndFinishes() throws Exception {
        // WeChat answers a subscribe message with a message whose extra info names the response type
        ShowMessageFromWX.Req sub = new ShowMessageFromWX.Req();
        sub.message = new WXMediaMessage();
        sub.message.messageExt = "wx://?wx_internal_resptype=subscribemessage&ret=0&scene=7";
        for (Object r : new Object[]{new SendAuth.Resp(), new SendMessageToWX.Resp(), new PayResp(), sub}) {
            // Moving the clock 1100 ms forward before each response keeps the repeat check from
            // dropping it as too close to the previous one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertTrue(openEntry(r).isFinishing());
        }
        assertEquals(Arrays.asList("login0", "share0", "pay0", "sub0"), resps);
        assertTrue(TinWXEntryActivity.receiveWXnotifly);

        // The same subscribe response 500 ms later is dropped, though the entry still finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(openEntry(sub).isFinishing());
        assertEquals(4, resps.size());
    }

    @Test
    public void payResultArrivesThroughThePayEntryAsWechatSendsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an activity the manifest does not declare fails, so
        // the pay entry has to be declared.
        shadowOf(app).checkActivities(true); // an activity the manifest lacks is not found
        // Messages are sent as if they came from the WeChat package.
        Context wechat = new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
        };
        PayResp resp = new PayResp();
        resp.errCode = -1;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // WeChat addresses the pay entry by this class name, and the manifest resolves it below.
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wxapp1";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(MMessageActV2.send(wechat, args));
        Intent delivered = shadowOf(app).getNextStartedActivity();
        delivered.putExtra("wx_token_key", args.token); // WeChat marks its messages with its token
        // The manifest entry is an alias, so the class that actually runs comes from
        // targetActivity and is loaded by name.
        String target = app.getPackageManager().resolveActivity(delivered, 0).activityInfo.targetActivity; // an alias
        Activity entry = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), delivered).create().get();
        assertEquals(Arrays.asList("pay-1"), resps);
        assertTrue(entry.isFinishing());
    }

    // With login and payment both pending when the game activity resumes, each is reported as
    // cancelled with -2 and both flags are cleared. The loop below only sleeps, for up to 5 s,
    // because the reports arrive without the main looper being idled.
    @Test
    public void resumeWithPendingLoginAndPayReportsCancel() throws Exception {
        TinWechatLogin.start();
        TinWechatPay.start("p", "pp", "n", "s", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Robolectric.buildActivity(TinGameActivity.class).setup(); // the game activity resumes
        for (int i = 0; i < 100 && resps.size() < 2; i++) Thread.sleep(50);
        assertEquals(Arrays.asList("login-2", "pay-2"), resps);
        assertFalse(TinWechatLogin.callWXLoginFunction || TinWechatPay.callWXpayFunction);
    }

    @Test
    public void responseRightAfterTheResumeCheckIsForwardedAndNotCancelled() throws Exception {
        TinWechatLogin.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // WeChat's answer arrives right after the resume check. The 2 s sleep gives a late cancel
        // time to appear, yet only "login0" is recorded.
        Robolectric.buildActivity(TinGameActivity.class).setup(); // the game resumes just before WeChat answers
        assertTrue(openEntry(new SendAuth.Resp()).isFinishing());
        Thread.sleep(2000);
        assertEquals(Arrays.asList("login0"), resps);
    }

    @Test
    public void diversionEntryActivityFinishesOnAnyResponse() {
        // The diversion entry finishes on any response, here an empty PayResp.
        TMWXEntryActivity a = Robolectric.buildActivity(TMWXEntryActivity.class).create().get();
        a.onResp(new PayResp());
        assertTrue(a.isFinishing());
    }
}
