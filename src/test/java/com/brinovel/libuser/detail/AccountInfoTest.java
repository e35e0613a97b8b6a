/*
 * Opens the account info page the way the game does and checks its labels, header picture,
 * nickname cleaning, pickers, back handling and new-picture flow. Static setters fill in the
 * nickname, birthday, gender and picture URL before TinUserViewDirector starts the page from a
 * game activity, and the intent it started is then used to build the page. A local HTTP server
 * answers "/pxN" with an N by N PNG, so the picture width shows which URL was loaded. ShadowInfo
 * keeps ShadowActivity behaviour while recording the page's static save, back, password and upload
 * callbacks as strings. setUp clears those records, the activity stack and the stored header URL.
 */
package com.brinovel.libuser.detail;

import static com.brinovel.libuser.detail.TinUserViewAccountSetInfoActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brinovel.libgame.TinGameActivity;
import com.brinovel.libuser.R;
import com.brinovel.libuser.TinUserApplication;
import com.brinovel.libuser.TinUserViewDirector;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 37: the account info page, opened as the game opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountInfoTest.ShadowInfo.class)
public class AccountInfoTest {
    private static final Class<TinUserViewAccountSetInfoActivity> P = TinUserViewAccountSetInfoActivity.class;

    /**
     * Extending ShadowActivity keeps shadowOf(page) working for permission requests, started
     * activities and results, while the four static callbacks are only recorded; uploadHeadUrl
     * records just the file path it was given.
     */
    @Implements(TinUserViewAccountSetInfoActivity.class)
    public static class ShadowInfo extends ShadowActivity {
        static List<String> calls = new ArrayList<>();
        @Implementation
        public static void onSaveIconOnClicked(String n, String b, String g) { calls.add("save " + n + "," + b + "," + g); }
        @Implementation
        public static void onBackIconOnClicked() { calls.add("back"); }
        @Implementation
        public static void onModifyPasswordClicked() { calls.add("pwd"); }
        @Implementation
        public static void uploadHeadUrl(String p) { calls.add(p); }
    }

    /**
     * Five years before the current year: if the year is N, BIRTH is "(N-5)-05-06", and the picker
     * test moves the year one step later from there.
     */
    private static final int Y = Calendar.getInstance().get(Calendar.YEAR) - 5;
    private static final String BIRTH = Y + "-05-06";
    private HttpServer server;
    private String base;
    private TinUserViewAccountSetInfoActivity page;

    @Before
    public void setUp() throws Exception {
        ShadowInfo.calls.clear();
        TinUserApplication.getActivityStack().clear();
        // Clears the stored header URL so that a URL kept by an earlier test plays no part.
        ReflectionHelpers.setStaticField(P, "mHeaderUrl", null);
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // For "/px7", substring(3) is "7", giving a 7 by 7 PNG; every other path gets an empty
            // body.
            byte[] body = p.startsWith("/px") ? png(Integer.parseInt(p.substring(3))) : new byte[0];
            // An empty body is sent as a 404 with length -1, which tells HttpServer there is no
            // body, so that URL yields no picture.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Encodes a size by size RGB image as PNG bytes; its pixels are never set, so the image is all
     * black.
     */
    private static byte[] png(int size) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The values are set before the view switch so the page can read them when it is created. The
     * game's shadow holds the intent the director started, and building the page from it with
     * setup runs create, start and resume.
     */
    private void open(String gender) {
        Activity game = Robolectric.buildActivity(TinGameActivity.class).setup().get();
        setBabyNameText("Tom");
        setBirthdayText(BIRTH);
        setGenderText(gender);
        setBabyHeaderUrl(base + "px7");
        TinUserViewDirector.onViewSwitch("TinUserViewAccountInputActivity", "TinUserViewAccountSetInfoActivity");
        Intent intent = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(P, intent).setup().get();
    }

    private TextView text(int id) {
        return page.findViewById(id);
    }

    /**
     * Idling after the click runs any work the page posts to the main looper.
     */
    private void click(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the given button of the newest alert dialog and runs whatever that click posts.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded) until the photo shows a picture of the given size; returns the size shown. */
    private int photoSize(int want) throws InterruptedException {
        // Each round sleeps 20 ms and idles the main looper, allowing about 2 s for the picture to
        // arrive. When want can never match, as with -2, all 100 rounds run and the width still
        // shown is returned, which proves the old picture was kept.
        int w = -1;
        for (int i = 0; i < 100 && w != want; i++) {
            Thread.sleep(20);
            idle();
            w = ((BitmapDrawable) ((android.widget.ImageView) page.findViewById(R.id.img_user_photo))
                    .getDrawable()).getBitmap().getWidth();
        }
        return w;
    }

    @Test
    public void pageShowsGivenInfoAndPictureAndSaves() throws Exception {
        open("女");
        assertEquals("Tom", text(R.id.edt_nickname).getText().toString());
        assertEquals(BIRTH, text(R.id.edt_birthday).getText().toString());
        assertEquals("女", text(R.id.edt_gender).getText().toString());
        assertEquals(7, photoSize(7));

        // Gender "女" is shown as given but reaches the save callback as "female"; with "男" the
        // later tests see "male".
        click(R.id.uercenter_set_info_activity_save);
        assertEquals("[save Tom," + BIRTH + ",female]", ShadowInfo.calls.toString());
    }

    @Test
    public void headerPictureReloadsOnNewUrlAndKeepsOnBadUrl() throws Exception {
        open("男");
        assertEquals(7, photoSize(7));
        // A new URL replaces the picture, 7 pixels becoming 9, while a URL answered with 404
        // leaves the 9 pixel picture in place.
        setBabyHeaderUrl(base + "px9");
        assertEquals(9, photoSize(9));
        setBabyHeaderUrl(base + "missing");
        assertEquals(9, photoSize(-2));
    }

    @Test
    public void nicknameIsCleanedAndLimitedToSixCharacters() {
        open("男");
        TextView name = text(R.id.edt_nickname);
        // The emoji is a surrogate pair and is removed when the text changes, leaving "Amy".
        name.setText("Amy\uD83D\uDE00");
        idle();
        assertEquals("Amy", name.getText().toString());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (String[] c : new String[][]{{"小红❤", "小红"}, {"☀Tom", "Tom"}}) {
            name.setText(c[0]);
            int tasks = 0; // a symbol found but not removed posts the clean-up again for ever
            // Runs posted tasks one by one and stops at 20, where idle would never return if the
            // clean-up kept reposting itself.
            for (; tasks < 20 && !looper.isIdle(); tasks++) looper.runOneTask();
            assertTrue(tasks < 20);
            assertEquals(c[1], name.getText().toString());
        }
        // Marks such as "#" and the full-width exclamation mark are removed as well, giving "Abc".
        name.setText("A#b！c");
        idle();
        assertEquals("Abc", name.getText().toString());

        // Seven characters are refused with a toast and no save callback; six are accepted and
        // saved with the birthday and gender unchanged.
        name.setText("abcdefg");
        click(R.id.uercenter_set_info_activity_save);
        assertEquals("宝宝昵称应在六个字符以内", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowInfo.calls.isEmpty());
        name.setText("abcdef");
        click(R.id.uercenter_set_info_activity_save);
        assertEquals("[save abcdef," + BIRTH + ",male]", ShadowInfo.calls.toString());
    }

    @Test
    public void genderAndBirthdayPickersSetLabelsAndShowSaveOnChange() {
        open("男");
        View save = page.findViewById(R.id.uercenter_set_info_activity_save);
        // Choosing a gender different from the one shown makes the save button visible.
        click(R.id.baby_gender_range);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_female).performClick();
        assertEquals("女", text(R.id.edt_gender).getText().toString());
        assertEquals(View.VISIBLE, save.getVisibility());
        // Once the button is hidden again, choosing the gender already shown leaves it hidden, so
        // only a real change shows it.
        setSaveButtonVisible(false);
        click(R.id.baby_gender_range);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_female).performClick();
        assertEquals(View.INVISIBLE, save.getVisibility());
        click(R.id.baby_gender_range);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_male).performClick();
        assertEquals("男", text(R.id.edt_gender).getText().toString());

        // Confirming the date the picker starts with keeps the button hidden; moving the year
        // wheel one later updates the label and shows the button.
        setSaveButtonVisible(false);
        Dialog d = birthdayPicker(Y, 5, 6);
        d.findViewById(R.id.txt_sure).performClick();
        assertEquals(View.INVISIBLE, save.getVisibility());
        d = birthdayPicker(Y, 5, 6);
        ((NumberPicker) d.findViewById(R.id.wheel_year)).setValue(Y + 1);
        d.findViewById(R.id.txt_sure).performClick();
        assertEquals((Y + 1) + "-05-06", text(R.id.edt_birthday).getText().toString());
        assertEquals(View.VISIBLE, save.getVisibility());

        // With the birthday label empty, the picker starts at today's date three years back;
        // Calendar months count from 0, hence the +1.
        text(R.id.edt_birthday).setText("");
        Calendar c = Calendar.getInstance();
        birthdayPicker(c.get(Calendar.YEAR) - 3, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    /**
     * Opens the birthday picker, asserts the year, month and day its wheels start at, and returns
     * the dialog so the caller can turn wheels and confirm.
     */
    private Dialog birthdayPicker(int y, int m, int d) {
        click(R.id.baby_birthday_range);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(y, ((NumberPicker) dialog.findViewById(R.id.wheel_year)).getValue());
        assertEquals(m, ((NumberPicker) dialog.findViewById(R.id.wheel_month)).getValue());
        assertEquals(d, ((NumberPicker) dialog.findViewById(R.id.wheel_day)).getValue());
        return dialog;
    }

    @Test
    public void backConfirmsUnsavedChangesAndPasswordGoesNative() {
        open("男");
        // With nothing changed, back goes to the back callback at once, with no dialog.
        page.onBackPressed();
        click(R.id.btn_goto_changepassword);
        assertEquals("[back, pwd]", ShadowInfo.calls.toString());

        // After the nickname changes, both system back and the return button ask first: the
        // negative answer keeps the page open and the positive one finishes it.
        text(R.id.edt_nickname).setText("Bob");
        page.onBackPressed();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(page.isFinishing());
        click(R.id.uercenter_set_info_activity_return);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        // Finishing through the dialog adds no callback beyond the earlier back and password
        // entries.
        assertEquals(2, ShadowInfo.calls.size());
    }

    @Test
    public void newPictureFromCameraOrGalleryIsCroppedScaledAndUploaded() throws Exception {
        // The camera path needs external storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open("男");
        click(R.id.img_user_photo);
        // Tapping the photo asks for camera and storage permission together, with request code
        // 103.
        ShadowActivity.PermissionsRequest req = shadowOf(page).getLastRequestedPermission();
        assertEquals(103, req.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                req.requestedPermissions);
        // 0 grants the camera and -1 denies storage; one refusal is enough to show the toast.
        page.onRequestPermissionsResult(103, req.requestedPermissions, new int[] {0, -1});
        assertEquals("开启相机和存储权限，给宝贝设置头像", ShadowToast.getTextOfLatestToast());
        // Drops any activity started after the partial grant, so later reads see only the requests
        // made after permission is given.
        shadowOf(page).getNextStartedActivityForResult();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        click(R.id.img_user_photo);
        // The positive button opens the camera with request code 2 and an output URI from the
        // app's fileprovider authority.
        answer(AlertDialog.BUTTON_POSITIVE);
        IntentForResult cam = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertEquals(2, cam.requestCode);
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(page.getPackageName() + ".fileprovider", out.getAuthority());
        // The static fileName names the file the crop later receives, so a 30 pixel PNG is written
        // there before success is reported.
        File shot = new File((String) ReflectionHelpers.getStaticField(P, "fileName"));
        Files.write(shot.toPath(), png(30));
        shadowOf(page).receiveResult(cam.intent, Activity.RESULT_OK, null);
        // A successful camera result starts the crop action, request code 3, on that file.
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(3, crop.requestCode);
        assertEquals(Uri.fromFile(shot), crop.intent.getData());

        click(R.id.img_user_photo);
        // The negative button opens the gallery picker with request code 1, and the picked URI
        // becomes the data of the same crop step.
        answer(AlertDialog.BUTTON_NEGATIVE);
        IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        Uri cropOut = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output goes where EXTRA_OUTPUT points, so a 50 pixel PNG is placed there before
        // the crop result is returned.
        Files.write(new File(cropOut.getPath()).toPath(), png(50));
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // Only the gallery crop was answered, so exactly one upload is recorded: a .png path
        // holding a 200 by 200 image, scaled up from the 50 pixel crop.
        assertEquals(1, ShadowInfo.calls.size());
        String saved = ShadowInfo.calls.get(0);
        assertTrue(saved.endsWith(".png"));
        BufferedImage img = ImageIO.read(new File(saved));
        assertEquals(200, img.getWidth());
        assertEquals(200, img.getHeight());
    }
}
