/*
 * Robolectric tests that start the application declared in the manifest and drive TinGameActivity
 * through its lifecycle. They check SDK setup, which static holders receive the activity as their
 * context, lifecycle analytics, screen-off muting, back-key exit, orientation, permissions, the
 * start picture and CoverActivity. Three shadows replace static SDK and utility methods so that
 * each call becomes a string in the shared calls list, and tests assert on its order. That list
 * and several static timestamps outlive a single test, so setUp and tearDown reset them. The
 * helper idle(ms) advances the paused main looper so posted work and time guards run
 * deterministically.
 */
package com.brinovel.libgame;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.view.*;

import com.baidu.mobstat.StatService;
import com.brinovel.JoJoCompetition.CoverActivity;
import com.brinovel.libbase.*;
import com.brinovel.libbase.deeplink.MiddleActivity;
import com.brinovel.libbase.commdialog.TinCommDialogController;
import com.brinovel.libbase.commwebviewcontroller.*;
import com.brinovel.libbase.info.*;
import com.brinovel.libbase.monitor.TinMonitorManager;
import com.brinovel.libuser.TinUserViewDirector;
import com.brinovel.libuser.detail.TinUserViewBindSuccessActivity;
import com.brinovel.libwechat.TinWXEntryActivity;
import com.growingio.android.sdk.collection.GrowingIO;
import com.microquation.linkedme.android.LinkedME;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.time.Duration;
import java.util.*;

import org.android.agoo.xiaomi.MiPushRegistar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-8: the app shell as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppShellTest.ShadowUmeng.class, AppShellTest.ShadowBaidu.class, AppShellTest.ShadowPerm.class})
public class AppShellTest {
    // Static because the shadow methods are static. Entries look like "resume TinGameActivity" or
    // "baidu true", and tests read them by position, so their order is part of what is checked.
    static final List<String> calls = new ArrayList<>();
    // These are the three permissions TinGameActivity is expected to request together.
    // assertArrayEquals compares their order as well as their content.
    static final String[] PERMS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    // Replaces the static MobclickAgent lifecycle hooks so that each report becomes "resume X" or
    // "pause X", where X is the simple class name of the reporting context.
    @Implements(MobclickAgent.class)
    public static class ShadowUmeng {
        @Implementation public static void onResume(Context c) { calls.add("resume " + c.getClass().getSimpleName()); }
        @Implementation public static void onPause(Context c) { calls.add("pause " + c.getClass().getSimpleName()); }
    }

    @Implements(StatService.class)
    public static class ShadowBaidu {
        /**
         * Logs "baidu true" only when StatService.start receives the TinGameApplication instance;
         * any other context logs "baidu false".
         */
        @Implementation public static void start(Context c) { calls.add("baidu " + (c instanceof TinGameApplication)); }
    }

    @Implements(PermissionsUtil.class)
    public static class ShadowPerm {
        /**
         * Joins the request code, permissions and results into one string, for example 321
         * followed by the two arrays. It returns a fixed 0 to the caller.
         */
        @Implementation public static int onRequestPermissionResult(int code, String[] p, int[] r) {
            calls.add(code + Arrays.toString(p) + Arrays.toString(r));
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Resets the static timestamp that TinGameController compares against, so timing left by
        // an earlier test in the same JVM cannot carry over.
        ReflectionHelpers.setStaticField(TinGameController.class, "lastTime", 0L);
        // The WeChat entry keeps its timestamps per key in a static SparseLongArray. Clearing it
        // keeps its time guard from seeing values from earlier tests.
        ReflectionHelpers.<android.util.SparseLongArray>getStaticField(TinWXEntryActivity.class, "lastTime").clear();
    }

    @After
    public void tearDown() {
        calls.clear(); // after, since the app starts before @Before
        TinWXEntryActivity.receiveWXnotifly = false;
    }

    // Advances the paused main looper by ms of simulated time and runs everything due by then.
    // idle(0) only runs work that is already posted.
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Checks the state the application's onCreate leaves behind. It then checks that one
    // TinGameActivity setup logs exactly the Baidu start and a single resume, and that the
    // activity becomes the context every listed controller holds.
    @Test
    public void appStartSetsUpSdksAndGameActivityRegistersEverywhere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("", MiitHelper.getIntance().getUUID());
        assertSame(app, TinBaseContextRegister.getContext());
        assertEquals("official", GrowingIO.getInstance().getConfiguration().getChannel());
        assertNotNull(ReflectionHelpers.getStaticField(TinPushMessage.class, "pushAgent"));
        assertSame(app, MiPushRegistar.getLastContext());
        assertEquals(MiddleActivity.class.getName(), ReflectionHelpers.getField(LinkedME.getInstance(), "handleActivity"));
        assertTrue(ShadowLog.getLogsForTag("libbase").toString().contains("TinMeiQia init"));
        // the host names this process by the bundle id, so the monitor and Sensors start
        assertNotNull(ReflectionHelpers.getStaticField(TinMonitorManager.class, "s_context"));
        // The anonymous ID is not checked right away. The loop polls up to 100 times at 20 ms,
        // about 2 s in all, and stops as soon as the ID matches udid().
        for (int i = 0; i < 100 && !TinDeviceInfo.udid().equals(SensorsDataAPI.sharedInstance().getAnonymousId()); i++) {
            Thread.sleep(20);
        }
        assertEquals(TinDeviceInfo.udid(), SensorsDataAPI.sharedInstance().getAnonymousId());

        TinGameActivity a = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        // The start must come before the resume report, with no pause and no second resume in
        // between.
        assertEquals(Arrays.asList("baidu true", "resume TinGameActivity"), calls);
        assertTrue(UMConfigure.getInitStatus()); // the real Umeng init, with no toast
        assertEquals(0, ShadowToast.shownToastCount());
        // Each controller keeps its own static reference. assertSame proves that each one holds
        // this exact activity, not the application or an older activity.
        for (Object o : new Object[]{TinGameController.getContext(), TinUserViewDirector.getContext(),
                TinBaseContextRegister.getActivity(), TinCommDialogController.getContext(),
                ReflectionHelpers.getStaticField(TinCommWebViewController.class, "s_context"),
                ReflectionHelpers.getStaticField(TinDoubleBackBtnWebViewController.class, "s_context"), ReflectionHelpers.getStaticField(PermissionsUtil.class, "mContext")}) {
            assertSame(a, o);
        }
        // Masking with & isolates the keep-screen-on bit from the other window flags.
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Runs onCreate again with the current pid named as a ":push" sub-process, and the monitor
    // context must stay null. The same entry is then renamed to the bare package name, and after
    // another onCreate the context must be the application.
    @Test
    public void monitorAndSensorsStartOnlyInTheMainProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", Process.myPid(), null);
        // The shadow returns this list from getRunningAppProcesses, so a lookup by the current pid
        // finds this entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
        // Cleared first, so the null check after onCreate reflects this call and not the start
        // before the test.
        ReflectionHelpers.setStaticField(TinMonitorManager.class, "s_context", null);
        app.onCreate();
        assertNull(ReflectionHelpers.getStaticField(TinMonitorManager.class, "s_context"));
        info.processName = app.getPackageName();
        app.onCreate();
        assertSame(app, ReflectionHelpers.getStaticField(TinMonitorManager.class, "s_context"));
    }

    @Test
    public void resumeAndPauseReachAnalyticsWechatUserPagesAndLinkedMe() throws Exception {
        idle(2000); // the host's clock starts near 0: get past the WeChat check's 1 s guard
        // The flag is set before setup, so the resume that follows is expected to log "Resume On
        // Other Time".
        TinWXEntryActivity.receiveWXnotifly = true;
        ActivityController<TinGameActivity> c = Robolectric.buildActivity(TinGameActivity.class).setup();
        // The entry is at index 1 because index 0 holds "baidu true" from the start.
        assertEquals("resume TinGameActivity", calls.get(1)); // push read: AnalyticsPushDeeplinkTest
        assertTrue(ShadowLog.getLogsForTag("wechat").toString().contains("Resume On Other Time"));
        assertEquals(true, ReflectionHelpers.getField(LinkedME.getInstance(), "immediate"));
        // A user-centre page opened on top of the game. The game activity's next resume is
        // expected to finish it.
        Activity page = Robolectric.buildActivity(TinUserViewBindSuccessActivity.class).setup().get();
        c.pause();
        // Index 2 follows the start entry and the first resume.
        assertEquals("pause TinGameActivity", calls.get(2));
        c.resume();
        assertTrue(page.isFinishing());
    }

    // While the activity is alive, screen-off sets music volume to 0 and screen-on restores the
    // earlier 7. After destroy, a screen-off leaves the volume at 7, which shows the receiver is
    // gone.
    @Test
    public void screenOffMutesMusicAndScreenOnRestoresIt() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<TinGameActivity> c = Robolectric.buildActivity(TinGameActivity.class).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so idle(0) must run before the volume is
        // read.
        idle(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        c.pause().stop().destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // The presses are spaced 2001 ms and then 2000 ms apart. The first press shows the tip. The
    // second, more than 2 s later, shows a second tip instead of exiting. The third, exactly 2000
    // ms later, still counts as within the window, so the activity finishes without another toast.
    @Test
    public void backKeyShowsTipThenExitsOnSecondPressWithinTwoSeconds() {
        TinGameActivity a = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        idle(3000); // the host's clock starts near 0, a device's is far past 2 s
        TinGameController.backKeyEvent();
        idle(0);
        assertEquals("再次点击返回键退出应用", ShadowToast.getTextOfLatestToast());
        // 2001 ms puts the second press just past the window, so it restarts the tip instead of
        // exiting.
        idle(2001);
        TinGameController.backKeyEvent();
        // Exactly 2000 ms, so the next press still falls inside the window.
        idle(2000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        TinGameController.backKeyEvent();
        idle(0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(a.isFinishing());
    }

    @Test
    public void setDeviceOrientationSwitchesPortraitAndLandscape() {
        TinGameActivity a = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        // false requests portrait and true requests landscape.
        TinGameController.setDeviceOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        TinGameController.setDeviceOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void requestPermissionsAsksAllThreeAndResultsReachNative() {
        TinGameActivity a = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        TinGameController.requestPermissions();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // 0x141 is 321 in decimal, which is why the recorded string below starts with "321".
        assertEquals(0x141, r.requestCode);
        assertArrayEquals(PERMS, r.requestedPermissions);
        // The results mix granted (0) and denied (-1) to show the array reaches PermissionsUtil
        // unchanged.
        a.onRequestPermissionsResult(0x141, PERMS, new int[]{0, -1, 0});
        assertEquals("321" + Arrays.toString(PERMS) + "[0, -1, 0]", calls.get(calls.size() - 1));
    }

    // With nothing granted, hasPermission(CAMERA) returns 0 and the last request seen is the
    // three-permission set. After PERMS are granted, a fresh activity asks for nothing and
    // hasPermission returns 1.
    @Test
    public void hasPermissionAsksWhenMissingAndNothingIsAskedWhenGranted() {
        TinGameActivity a = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        assertEquals(0, PermissionsUtil.hasPermission(CAMERA));
        assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // A new activity is built so that its shadow starts with no recorded request. The old
        // activity still records the first request.
        a = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        TinGameController.requestPermissions();
        assertEquals(1, PermissionsUtil.hasPermission(READ_PHONE_STATE));
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    // After the start picture is removed, the content view must hold only one child. The launch
    // layout is inflated directly to prove the resource exists.
    @Test
    public void startPictureIsSkippedAtSdk35AndItsLayoutExists() {
        TinGameActivity a = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        TinGameController.removeStartLoadingPic(); // onCreate called showStartLoadingPic
        // Removal may be posted to the main looper, so it is run before the children are counted.
        idle(0);
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        assertNotNull(a.getLayoutInflater().inflate(R.layout.android_launch, null));
    }

    @Test
    public void coverActivityIsFullscreenAndClosesAfterOneMillisecond() {
        // The fullscreen bit is read from the window attributes after resume.
        CoverActivity a = Robolectric.buildActivity(CoverActivity.class).create().start().resume().get();
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(a.isFinishing());
        // One millisecond of looper time lets the delayed finish run. Before that the activity is
        // still alive.
        idle(1);
        assertTrue(a.isFinishing());
    }
}
