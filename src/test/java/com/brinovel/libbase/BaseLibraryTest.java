/*
 * Exercises the base library's helpers inside Robolectric against a built game activity, with each
 * test checking one area: permission toasts, asset and file copying, the two key-value stores,
 * chunked RSA, app and device facts, network broadcasts and the upgrade dialog. Two shadows
 * replace the device and upgrade callbacks so that each call appends a value to the shared static
 * list `calls`. `setUp` clears that list and the library's static singletons before every test, so
 * that no instance or receiver survives from an earlier test. The tests assert on `calls` after
 * running posted main-looper work through `idle`.
 */
package com.brinovel.libbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brinovel.libbase.database.*;
import com.brinovel.libbase.encrypt.*;
import com.brinovel.libbase.info.*;
import com.brinovel.libbase.service.TinUpgradeService;
import com.brinovel.libgame.TinGameActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.*;
import java.util.*;

import javax.crypto.Cipher;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BaseLibraryTest.ShadowDevice.class, BaseLibraryTest.ShadowUpgrade.class})
public class BaseLibraryTest {
    // Filled by both shadows and read by the assertions; it is static because the shadow methods
    // are static.
    static List<Object> calls = new ArrayList<>();

    @Implements(TinDeviceInfo.class)
    public static class ShadowDevice {
        static String mac = "";
        @Implementation
        protected static String getLocalMac() { return mac; }
        @Implementation
        public static void onNetworkChangeCallback(int net) {
            // Records the network code only when the callback arrives on the main looper, and -9
            // otherwise, so the list check in the network test also proves which thread the
            // callback came on.
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? net : -9);
        }
    }

    @Implements(TinUpgradeService.class)
    public static class ShadowUpgrade {
        @Implementation
        public static void onConfirmOptionBeChoosedForCPP() { calls.add("confirm"); }
        @Implementation
        public static void onCancelOptionBeChoosedForCPP() { calls.add("cancel"); }
    }

    Activity activity;
    Context ctx;

    @Before
    public void setUp() {
        calls.clear();
        ShadowDevice.mac = "";
        // Nulls the cached singletons so each test builds fresh ones; `MiitHelper` keeps its
        // instance in `_instance`, the other two in `s_instance`.
        for (Class<?> c : new Class<?>[]{TinDatabaseLocal.class, TinDatabaseShared.class, MiitHelper.class})
            ReflectionHelpers.setStaticField(c, c == MiitHelper.class ? "_instance" : "s_instance", null);
        // Without these resets a receiver registered by an earlier test would still forward
        // broadcasts, and the empty-list check in the network test would fail.
        ReflectionHelpers.setStaticField(NetworkConnectChangedReceiver.class, "changedReceiver", null);
        ReflectionHelpers.setStaticField(NetworkConnectChangedReceiver.class, "mChangeImpl", null);
        activity = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        // Read only after the activity is built, since every test takes its context from the
        // register.
        ctx = TinBaseContextRegister.getContext();
    }

    @After
    public void tearDown() {
        // Set by the OAID test; cleared so it cannot change the udid seen by later tests.
        System.clearProperty("msa.oaid");
    }

    // Runs the tasks posted to the main looper, such as toasts, dialog creation and broadcast
    // delivery, which would otherwise never execute in the paused Robolectric looper.
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void permissionTipShowsSettingsToast() {
        TinPermissionManager.requestPermissionTips(TinPermissionManager.Permission.RECORD_AUDIO);
        idle();
        assertEquals("请在设备设置-应用管理中打开所需权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesListAndCopy() throws Exception {
        // An asset directory lists as full "assets/..." paths, whereas a filesystem directory
        // lists bare names, as checked below.
        assertArrayEquals(new String[]{"assets/t/a.txt"}, TinFileUtils.listFiles("assets/t"));
        File out = new File(ctx.getFilesDir(), "c.txt");
        assertEquals(0, TinFileUtils.copyFile("assets/t/a.txt", out.getPath()));
        assertEquals("hi", new String(Files.readAllBytes(out.toPath())));

        File copy = new File(ctx.getFilesDir(), "d.txt");
        assertEquals(0, TinFileUtils.copyFile(out.getPath(), copy.getPath()));
        assertEquals("hi", new String(Files.readAllBytes(copy.toPath())));
        List<String> names = Arrays.asList(TinFileUtils.listFiles(ctx.getFilesDir().getPath()));
        assertTrue(names.contains("c.txt") && names.contains("d.txt"));
        // A directory that does not exist lists as null rather than as an empty array.
        assertNull(TinFileUtils.listFiles(ctx.getFilesDir() + "/none"));

        // Return codes: -1 for a null or empty path, -2 when the source is missing or the
        // destination's parent directory does not exist, and 0 on success.
        assertEquals(-1, TinFileUtils.copyFile(null, copy.getPath()));
        assertEquals(-1, TinFileUtils.copyFile(out.getPath(), ""));
        assertEquals(-2, TinFileUtils.copyFile("assets/t/none", copy.getPath()));
        assertEquals(-2, TinFileUtils.copyFile(out.getPath(), ctx.getFilesDir() + "/no/x"));
    }

    @Test
    public void keyValueStores() {
        TinDatabaseLocal.setItem("a", "1");
        // The local store is expected to write straight into the "tinman" shared preferences.
        assertEquals("1", ctx.getSharedPreferences("tinman", 0).getString("a", null));
        // A key that was never set reads as "" in the local store.
        assertEquals("", TinDatabaseLocal.getItem("b"));
        TinDatabaseLocal.removeItem("a");
        assertEquals("", TinDatabaseLocal.getItem("a"));

        TinDatabaseShared.setItem("a", "1");
        TinDatabaseShared.setItem("b", "2");
        // The shared store is backed by the file share.data in the files directory.
        assertTrue(new File(ctx.getFilesDir(), "share.data").exists());
        assertEquals("1", TinDatabaseShared.getItem("a"));
        assertEquals("2", TinDatabaseShared.getItem("b"));
        // Unlike the local store, the shared store returns null for a key that was never set but
        // "" for one that was removed.
        assertNull(TinDatabaseShared.getItem("c"));
        TinDatabaseShared.removeItem("a");
        assertEquals("", TinDatabaseShared.getItem("a"));
        assertEquals("2", TinDatabaseShared.getItem("b"));
    }

    @Test
    public void rsaBlocksBothWays() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        String pub = TinBase64Util.encode(kp.getPublic().getEncoded());
        char[] t = new char[300];
        Arrays.fill(t, 'x');
        String text = new String(t) + "末";

        byte[] enc = TinBase64Util.decode(TinRsaEncryptUtil.encryptByPublicKey(text, pub));
        // A 1024-bit key gives 128-byte cipher blocks, and PKCS#1 padding leaves 117 plaintext
        // bytes per block; the 300 'x' plus one 3-byte UTF-8 character make 303 bytes, split as
        // 117 + 117 + 69 into 3 blocks, which gives 384 output bytes.
        assertEquals(128 * 3, enc.length);
        assertEquals(text, new String(rsa(Cipher.DECRYPT_MODE, kp.getPrivate(), enc, 128), "UTF-8"));

        // Encrypts with the private key in 117-byte pieces so the library's public-key decryption
        // must reassemble several blocks.
        byte[] signed = rsa(Cipher.ENCRYPT_MODE, kp.getPrivate(), text.getBytes("UTF-8"), 117);
        assertEquals(text, TinRsaEncryptUtil.decryptByPublicKey(TinBase64Util.encode(signed), pub));

        // A Base64 string that is not a valid public key must raise an exception instead of
        // returning a value.
        assertThrows(Exception.class, () -> TinRsaEncryptUtil.encryptByPublicKey("a", "AAAA"));
    }

    static byte[] rsa(int mode, Key key, byte[] in, int block) throws Exception {
        // "NONE" as the mode name needs the BC provider, which is why it is named explicitly.
        Cipher c = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
        c.init(mode, key);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Processes the input in slices of `block` bytes; the last slice is shorter when the
        // length is not a multiple, as with 303 bytes.
        for (int o = 0; o < in.length; o += block) out.write(c.doFinal(in, o, Math.min(block, in.length - o)));
        return out.toByteArray();
    }

    /** A context whose package is "com.x.apptv" with the given channel. */
    Context tvContext(String channel) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.x.apptv";
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.metaData = new Bundle();
        pi.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
        // Registering the package lets a package-manager lookup under "com.x.apptv" find the
        // channel in its metadata.
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        // Only the package name is overridden; every other call goes to the real context.
        return new ContextWrapper(ctx) {
            @Override
            public String getPackageName() { return "com.x.apptv"; }
        };
    }

    @Test
    public void appFacts() {
        assertEquals("Game", TinAppInfo.name());
        assertEquals("com.brinovel.JoJoCompetition", TinAppInfo.bundleID());
        assertEquals("1.0", TinAppInfo.version());
        assertEquals(1, TinAppInfo.developVersion());
        assertEquals("official", TinAppInfo.channel());
        assertFalse(TinAppInfo.isTV());

        TinBaseContextRegister.setContext(tvContext("mi_tv"));
        // With the package "com.x.apptv" the bundle id is expected to lose its trailing "tv", and
        // the app is then treated as a TV build.
        assertEquals("com.x.app", TinAppInfo.bundleID());
        assertTrue(TinAppInfo.isTV());
    }

    @Test
    public void deviceFactsAndUdidChain() {
        assertEquals(android.os.Build.VERSION.RELEASE, TinDeviceInfo.osversion());
        assertEquals(android.os.Build.MODEL, TinDeviceInfo.name());
        assertFalse(TinDeviceInfo.isPad());
        // Adding the "large" screen-size qualifier is what flips `isPad` to true.
        RuntimeEnvironment.setQualifiers("+large");
        assertTrue(TinDeviceInfo.isPad());
        assertTrue(TinDeviceInfo.isNetworkable());
        // With no active network the device must report itself as not networkable.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(TinDeviceInfo.isNetworkable());

        ContentResolver cr = ctx.getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "aid");
        assertEquals("aid", TinDeviceInfo.getAndroidId());

        SharedPreferences user = ctx.getSharedPreferences("user", 0);
        user.edit().putString("uuid", "stored").commit();
        ShadowDevice.mac = "mac";
        // Udid priority traced below: the stored "uuid" preference, then the MAC, then ANDROID_ID,
        // then the SIM serial, then the device id, then a newly generated value.
        assertEquals("stored", TinDeviceInfo.udid());
        user.edit().clear().commit();
        assertEquals("mac", TinDeviceInfo.udid());
        ShadowDevice.mac = "";
        assertEquals("aid", TinDeviceInfo.udid());
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "");
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimSerialNumber("sim");
        tm.setDeviceId("imei");
        assertEquals("sim", TinDeviceInfo.udid());
        tm.setSimSerialNumber("");
        assertEquals("imei", TinDeviceInfo.udid());
        tm.setDeviceId(null);
        String fresh = TinDeviceInfo.udid();
        // 36 characters, the length of a hyphenated UUID string.
        assertEquals(36, fresh.length());
        assertEquals(fresh, user.getString("uuid", null));
        tm.setDeviceId("imei");
        // Once generated the value is stored, so it wins even after a device id is available
        // again.
        assertEquals(fresh, TinDeviceInfo.udid());
    }

    @Test
    public void oaidFromMiitHelperIsUdidOnVivoChannel() {
        System.setProperty("msa.oaid", "OA1");
        MiitHelper.getIntance().getDeviceIds(ctx);
        assertEquals("OA1", MiitHelper.getIntance().getUUID());
        ctx.getSharedPreferences("user", 0).edit().putString("uuid", "stored").commit();
        assertEquals("stored", TinDeviceInfo.udid());
        TinBaseContextRegister.setContext(tvContext("vivo"));
        // With the "vivo" channel the OAID takes precedence over the stored uuid.
        assertEquals("OA1", TinDeviceInfo.udid());
        // At SDK level 28 the stored uuid wins again, so the OAID branch depends on the SDK level
        // as well as the channel.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 28);
        try {
            assertEquals("stored", TinDeviceInfo.udid());
        } finally {
            // Restored in finally so a failing assertion cannot leave the lowered SDK level for
            // later tests.
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 35);
        }
    }

    static Intent net(int type, NetworkInfo.State state) {
        Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A negative type gives an intent without the network-info extra, which models a broadcast
        // that carries no details.
        return type < 0 ? i : i.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, state));
    }

    @Test
    public void networkStatusReachesNative() {
        ctx.sendBroadcast(net(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        idle();
        // Before `registNetWorkStatusCallback` a broadcast must not reach the callback at all.
        assertEquals(Collections.emptyList(), calls);
        TinDeviceInfo.registNetWorkStatusCallback();
        for (Intent i : new Intent[]{net(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED),
                net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED),
                net(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED),
                net(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED), net(-1, null)}) {
            ctx.sendBroadcast(i);
            idle();
        }
        // Wi-Fi connected maps to 1 and mobile connected to 2; a disconnected network, Ethernet
        // and a missing extra all map to 0.
        assertEquals(Arrays.asList(1, 2, 0, 0, 0), calls);
    }

    @Test
    public void upgradeTipsConfirmAndCancel() {
        TinUpgradeService.showUpgradeTips("notes");
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本，是否升级", shadowOf(d).getTitle());
        assertEquals("notes", shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.brinovel.JoJoCompetition", market.getDataString());

        // Makes `startActivity` throw when no activity resolves the intent, which drives the
        // failure branch and its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TinUpgradeService.showUpgradeTips("n2");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("跳转失败,请前往应用市场更新应用", ShadowToast.getTextOfLatestToast());

        TinUpgradeService.showUpgradeTips("n3");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The confirm callback fires on both positive clicks, including the one whose market
        // launch failed.
        assertEquals(Arrays.asList("confirm", "confirm", "cancel"), calls);
    }
}
