/*
 * Tests the user-centre pages as the game uses them. Static setters fill values before a page
 * opens, TinUserViewDirector starts, pops or clears pages, and taps on each page are checked by
 * the native callbacks they fire. Every callback is shadowed to append a string to calls, so tests
 * assert which ones fired, with what arguments and in what order. TinUserApplication's activity
 * stack is shared static state. setUp clears the stack, the log and the stored account, resets the
 * title and builds a fresh game activity as the bottom page. open() chains pages from the top of
 * that stack.
 */
package com.brinovel.libuser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import com.brinovel.libgame.TinGameActivity;
import com.brinovel.libuser.detail.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User-centre pages driven as the game drives them: setters, then the director, then taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UserCentreTest.SLogin.class, UserCentreTest.SInput.class, UserCentreTest.SValidate.class,
    UserCentreTest.SSetPwd.class, UserCentreTest.SModify.class, UserCentreTest.SBind.class,
    UserCentreTest.SRegist.class, UserCentreTest.SReset.class})
public class UserCentreTest {
  // A per-test log of shadowed native calls. It is cleared in setUp, and once per page inside the
  // success-page loop.
  static final List<String> calls = new ArrayList<>();

  // Each shadow extends ShadowActivity, so the page keeps the normal activity shadow and only its
  // static native hooks are replaced.
  @Implements(TinUserViewAccountLoginActivity.class) public static class SLogin extends ShadowActivity {
    @Implementation public static void onBackIconClick() { calls.add("loginBack"); }
    @Implementation public static void onLoginButtonClick(String u, String p) { calls.add("login:" + u + "/" + p); }
    @Implementation public static void onForgetTextClick() { calls.add("forget"); }
  }
  @Implements(TinUserViewAccountInputActivity.class) public static class SInput extends ShadowActivity {
    @Implementation public static void onBackIconOnClicked() { calls.add("inputBack"); }
    @Implementation public static void onNextButtonClick(String a) { calls.add("input:" + a); }
  }
  @Implements(TinUserViewValidateActivity.class) public static class SValidate extends ShadowActivity {
    @Implementation public static void onNextButtonClick(String c) { calls.add("code:" + c); }
    @Implementation public static void onResendCodeClick() { calls.add("resend"); }
    @Implementation public static void onBackIconClick() { calls.add("validateBack"); }
  }
  @Implements(TinUserViewSetPasswordActivity.class) public static class SSetPwd extends ShadowActivity {
    @Implementation public static void onNextButtonClick(String p) { calls.add("pwd:" + p); }
    @Implementation public static void onBackIconClick() { calls.add("pwdBack"); }
  }
  @Implements(TinUserViewModifyPasswordActivity.class) public static class SModify extends ShadowActivity {
    @Implementation public static void onBackIconClicked() { calls.add("modifyBack"); }
    @Implementation public static void onConfirmModifyPasswordClicked(String o, String n, String c) {
      calls.add("modify:" + o + "/" + n + "/" + c);
    }
  }
  @Implements(TinUserViewBindSuccessActivity.class) public static class SBind extends ShadowActivity {
    /**
     * The three success shadows log their own class name, so a test can tell which page fired even
     * though both of its buttons share one callback.
     */
    @Implementation public static void onBackIconClicked() { calls.add("TinUserViewBindSuccessActivity"); }
  }
  @Implements(TinUserViewRegistSuccessActivity.class) public static class SRegist extends ShadowActivity {
    @Implementation public static void onBackIconClicked() { calls.add("TinUserViewRegistSuccessActivity"); }
  }
  @Implements(TinUserViewResetPasswordSuccessActivity.class) public static class SReset extends ShadowActivity {
    @Implementation public static void onBackIconClicked() { calls.add("TinUserViewResetPasswordSuccessActivity"); }
  }

  ActivityController<TinGameActivity> game;
  // The live static list that pages add themselves to. Holding the reference lets tests compare it
  // directly with the expected activities.
  List<Activity> stack = TinUserApplication.getActivityStack();

  @Before
  public void setUp() {
    calls.clear();
    stack.clear();
    // The account handed between pages is static, so it is reset to keep one test's value out of
    // the next.
    TinUserViewAccountInputActivity.inputAccount = null;
    // Restores the default title, because some tests change it and pages read it when they are
    // created.
    TinUserViewProtocol.setTitleText("登录");
    game = Robolectric.buildActivity(TinGameActivity.class).setup();
  }

  /** Opens dest as the game does and builds the activity the director started. */
  @SuppressWarnings("unchecked")
  <T extends Activity> T open(Class<T> dest) {
    // The director starts the new page from the top page, so the intent is read from that
    // activity's shadow. With an empty stack, the game is the starter.
    Activity from = stack.isEmpty() ? game.get() : stack.get(stack.size() - 1);
    // The source argument is fixed, and the destination is chosen by its simple class name.
    TinUserViewDirector.onViewSwitch("TinUserViewAccountInputActivity", dest.getSimpleName());
    Intent intent = shadowOf(from).getNextStartedActivity();
    // Fails here if the director mapped the name to a different activity.
    assertEquals(dest.getName(), intent.getComponent().getClassName());
    // Building with the director's own intent hands its extras to the page. setup() runs the page
    // to resumed so it joins the stack.
    return Robolectric.buildActivity(dest, intent).setup().get();
  }

  static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

  // Pauses and resumes through Instrumentation, to check that page state survives being hidden and
  // shown again.
  static void pauseAndResume(Activity a) {
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
  }

  static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

  // onViewPop finishes only the top page and drops it from the stack, while removeAllViews
  // finishes and drops every page.
  @Test
  public void directorOpensPopsAndClosesPages() {
    TinUserViewAccountInputActivity input = open(TinUserViewAccountInputActivity.class);
    TinUserViewAccountLoginActivity login = open(TinUserViewAccountLoginActivity.class);
    assertEquals(Arrays.asList(input, login), stack);

    TinUserViewDirector.onViewPop();
    assertTrue(login.isFinishing());
    assertFalse(input.isFinishing());
    assertEquals(Arrays.asList(input), stack);

    Activity setPwd = open(TinUserViewSetPasswordActivity.class);
    TinUserViewDirector.removeAllViews();
    assertTrue(input.isFinishing() && setPwd.isFinishing());
    assertTrue(stack.isEmpty());

    // the game's resume closes a page left open; a destroyed page leaves the stack, even if already removed
    ActivityController<TinUserViewModifyPasswordActivity> left = Robolectric.buildActivity(
        TinUserViewModifyPasswordActivity.class).setup();
    // The modify page was built directly and is still on the stack, so the game's resume must
    // finish it.
    game.pause().resume();
    assertTrue(left.get().isFinishing());
    // The page was already removed by the game's resume, so destroying it must leave the stack
    // empty rather than fail.
    left.pause().stop().destroy();
    assertTrue(stack.isEmpty());
    // A page that is built and destroyed outright also leaves nothing on the stack.
    Robolectric.buildActivity(TinUserViewBindSuccessActivity.class).setup().pause().stop().destroy();
    assertTrue(stack.isEmpty());
  }

  // The protocol helpers act only on the top page: its title, loading dialog, toast and error
  // banner. The page below it must stay untouched.
  @Test
  public void protocolHelpersWorkOnTheTopPage() {
    TinUserViewProtocol.setTitleText("注册");
    Activity page = open(TinUserViewModifyPasswordActivity.class);
    Activity top = open(TinUserViewAccountInputActivity.class);
    assertEquals("注册", text(top, R.id.title_bar_title));

    TinUserViewProtocol.onIndicatorViewShow();
    idle(0);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // The dialog's context is a wrapper, and its base context must be the top page.
    assertSame(top, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    TinUserViewProtocol.onIndicatorViewHide();
    idle(0);
    assertFalse(ShadowDialog.getLatestDialog().isShowing());

    TinUserViewProtocol.onAlertViewShow("网络错误");
    assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

    TinUserViewProtocol.onShowError("密码错误");
    idle(0);
    ViewGroup content = top.findViewById(android.R.id.content);
    TextView banner = (TextView) content.getChildAt(content.getChildCount() - 1);
    // The banner is the last child added to the content view. Its text gets two leading spaces,
    // and it sits 50 dp from the top.
    assertEquals("  密码错误", banner.getText().toString());
    assertEquals(TinCommonUtils.dp2px(top, 50), banner.getY(), 0.01);
    // The lower page's content still holds only its layout, so the banner went only to the top
    // page.
    assertEquals(1, ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());
    TinUserViewProtocol.onHideError();
    // Hiding sets GONE instead of removing the view, so the same banner reference can be checked.
    assertEquals(View.GONE, banner.getVisibility());
  }

  // Setters called before open() are applied when the page is created, including the focusable
  // state of each field.
  @Test
  public void loginPageTakesSettersAndCallsNative() {
    TinUserViewAccountLoginActivity.setTipsLabelText("用密码登录");
    TinUserViewAccountLoginActivity.setUsernameLabelText("13800000000");
    TinUserViewAccountLoginActivity.setUsernameLabelFocus(false);
    TinUserViewAccountLoginActivity.setPasswordLabelFocus(true);
    Activity login = open(TinUserViewAccountLoginActivity.class);
    assertEquals("登录", text(login, R.id.title_bar_title));
    assertEquals("用密码登录", text(login, R.id.usercenter_login_text));
    EditText account = login.findViewById(R.id.usercenter_login_account_input);
    EditText password = login.findViewById(R.id.userLogin_login_password_input);
    assertEquals("13800000000", account.getText().toString());
    assertFalse(account.isFocusable());
    assertTrue(password.isFocusable());

    login.findViewById(R.id.usercenter_login).performClick();
    // An empty password only shows a toast and never reaches native code, so calls stays empty.
    assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    assertTrue(calls.isEmpty());
    password.setText("secret");
    login.findViewById(R.id.usercenter_login).performClick();
    login.findViewById(R.id.usercenter_login_forget_pwd).performClick();
    login.findViewById(R.id.title_bar_back_icon).performClick();
    // Login sends the account and password from the fields, followed by the forget and back
    // callbacks in click order.
    assertEquals(Arrays.asList("login:13800000000/secret", "forget", "loginBack"), calls);
  }

  // With the bind title, the login page shows the login_jojo string as its tip. Backing out while
  // the input page is below hands the trimmed account back to it.
  @Test
  public void loginBindTitleAndBackWithTwoPagesHandsAccountToInput() {
    TinUserViewProtocol.setTitleText("绑定手机号");
    Activity input = open(TinUserViewAccountInputActivity.class);
    Activity login = open(TinUserViewAccountLoginActivity.class);
    assertEquals(login.getString(R.string.login_jojo), text(login, R.id.usercenter_login_text));

    ((EditText) login.findViewById(R.id.usercenter_login_account_input)).setText("  13900000000 ");
    // Back trims "  13900000000 " to "13900000000", puts it into the input page's field and the
    // static inputAccount, and still reports loginBack.
    login.onBackPressed();
    assertEquals("13900000000", text(input, R.id.account_input_edittext));
    assertEquals("13900000000", TinUserViewAccountInputActivity.inputAccount);
    assertEquals(Arrays.asList("loginBack"), calls);
  }

  @Test
  public void accountInputHoldsAccountThatValidatePageShows() {
    TinUserViewAccountInputActivity.setUsernameLabelText("13700000000");
    Activity input = open(TinUserViewAccountInputActivity.class);
    EditText field = input.findViewById(R.id.account_input_edittext);
    assertEquals("13700000000", field.getText().toString());
    // Spaces are trimmed before sending, so " 13600000000 " reaches native as "13600000000" and
    // stays stored for the validate page.
    field.setText(" 13600000000 ");
    input.findViewById(R.id.account_input_next).performClick();
    input.onBackPressed();
    assertEquals(Arrays.asList("input:13600000000", "inputBack"), calls);

    Activity validate = open(TinUserViewValidateActivity.class);
    // The validate page builds its tip from the account the input page stored.
    assertEquals("验证码已通过短信发送至13600000000", text(validate, R.id.txt_tip));
  }

  EditText[] boxes(Activity a) {
    return new EditText[] {a.findViewById(R.id.valicode_part_1), a.findViewById(R.id.valicode_part_2),
        a.findViewById(R.id.valicode_part_3), a.findViewById(R.id.valicode_part_4)};
  }

  @Test
  public void validatePageSendsTypedCode() {
    Activity page = open(TinUserViewValidateActivity.class);
    EditText[] box = boxes(page);
    View next = page.findViewById(R.id.btn_next_step);
    // Each filled box moves focus to the next one. The button stays disabled until all four hold a
    // character, so it is checked before each box is typed.
    for (int i = 0; i < 4; i++) {
      assertFalse(next.isEnabled());
      box[i].setText(String.valueOf(i + 1));
      if (i < 3) assertTrue(box[i + 1].isFocused());
    }
    assertTrue(next.isEnabled());
    next.performClick();
    page.findViewById(R.id.title_bar_back_icon).performClick();
    page.onBackPressed();
    // The code is the four boxes joined as "1234". The back icon and system back both report
    // validateBack.
    assertEquals(Arrays.asList("code:1234", "validateBack", "validateBack"), calls);
  }

  @Test
  public void validateBoxesKeepLastCharAndMoveFocusBack() {
    Activity page = open(TinUserViewValidateActivity.class);
    EditText[] box = boxes(page);
    box[0].setText("1");
    // A box keeps only its last character, so "1" followed by "7" leaves "7".
    box[0].append("7");
    assertEquals("7", box[0].getText().toString());
    assertTrue(box[1].isFocused());
    box[1].setText("2");
    box[2].setText("3");
    box[3].setText("4");
    box[3].append("9");
    assertEquals("9", box[3].getText().toString());
    assertTrue(page.findViewById(R.id.btn_next_step).isEnabled());

    // Clearing a box moves focus to the previous one and disables the next button again.
    box[3].setText("");
    assertTrue(box[2].isFocused());
    assertFalse(page.findViewById(R.id.btn_next_step).isEnabled());
    // DEL in an already empty box moves back too
    box[3].requestFocus();
    // A DEL key press in an already empty box also sends focus back.
    box[3].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    assertTrue(box[2].isFocused());
  }

  @Test
  public void validateResendCountsDownSixtySeconds() {
    Activity page = open(TinUserViewValidateActivity.class);
    TextView resend = page.findViewById(R.id.btnresendcode);
    // The countdown starts when the page opens: the label shows 59 seconds and the button is
    // disabled. After 59 s it is still disabled. Another 1.5 s passes the 60 s mark, which resets
    // the label and enables the button.
    assertFalse(resend.isEnabled());
    assertEquals("重新发送(59秒)", resend.getText().toString());
    idle(59000);
    assertFalse(resend.isEnabled());
    idle(1500);
    assertEquals("重新发送", resend.getText().toString());
    assertTrue(resend.isEnabled());
    // Pausing and resuming must not restart the finished countdown.
    pauseAndResume(page);
    assertTrue(resend.isEnabled());

    resend.performClick();
    assertFalse(resend.isEnabled());
    assertEquals(Arrays.asList("resend"), calls);
    // Clicking resend restarts the countdown, and idle(0) runs its first tick so the 59-second
    // label returns.
    idle(0);
    assertEquals("重新发送(59秒)", resend.getText().toString());
  }

  @Test
  public void setPasswordNeedsSixCharsTogglesEyeAndDropsEmoji() {
    TinUserViewSetPasswordActivity.setTipsLabelText("请设置密码");
    Activity page = open(TinUserViewSetPasswordActivity.class);
    assertEquals("请设置密码", text(page, R.id.set_password_describe));
    EditText pwd = page.findViewById(R.id.set_password_edittext);
    View next = page.findViewById(R.id.set_password_confirm);
    // Five characters keep the button disabled, and six enable it.
    pwd.setText("abcde");
    assertFalse(next.isEnabled());
    // The emoji is a surrogate pair and is stripped, leaving the six characters "abcdef", which
    // enables the button.
    pwd.setText("ab\uD83D\uDE00cdef");
    assertEquals("abcdef", pwd.getText().toString());
    assertTrue(next.isEnabled());
    pauseAndResume(page);
    assertTrue(next.isEnabled());

    ImageView eye = page.findViewById(R.id.img_isshowpassword);
    eye.performClick();
    // Each tap on the eye switches between visible and hidden password input types and swaps the
    // icon resource.
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
    assertEquals(R.mipmap.icon_hidepassword, shadowOf(eye.getDrawable()).getCreatedFromResId());
    eye.performClick();
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
    assertEquals(R.mipmap.icon_showpassword, shadowOf(eye.getDrawable()).getCreatedFromResId());

    next.performClick();
    // Deleting one character leaves five, which disables the button again. The click before it had
    // already logged pwd:abcdef.
    pwd.getText().delete(5, 6);
    assertFalse(next.isEnabled());
    page.findViewById(R.id.title_bar_back_icon).performClick();
    assertEquals(Arrays.asList("pwd:abcdef", "pwdBack"), calls);
  }

  @Test
  public void modifyPasswordSendsThreeFields() {
    Activity page = open(TinUserViewModifyPasswordActivity.class);
    assertEquals("修改密码", text(page, R.id.title_bar_title));
    ((EditText) page.findViewById(R.id.old_password_edittext)).setText("old1");
    ((EditText) page.findViewById(R.id.new_password_edittext)).setText("new2");
    ((EditText) page.findViewById(R.id.confirm_new_password_edittext)).setText("new3");
    page.findViewById(R.id.confirm_modify_password_next).performClick();
    page.findViewById(R.id.title_bar_back_icon).performClick();
    // All three fields are sent as typed. "new2" and "new3" differ, yet nothing blocks the call.
    assertEquals(Arrays.asList("modify:old1/new2/new3", "modifyBack"), calls);
  }

  // Each success page shows its own title and hides the back icon. The complete button and system
  // back both report the page's single native callback.
  @Test
  public void successPagesCompleteOrBackTellNative() {
    List<Class<? extends Activity>> pages = Arrays.asList(TinUserViewBindSuccessActivity.class,
        TinUserViewRegistSuccessActivity.class, TinUserViewResetPasswordSuccessActivity.class);
    List<String> titles = Arrays.asList("绑定小鸡叫叫账号", "注册小鸡叫叫账号", "找回密码");
    for (int i = 0; i < 3; i++) {
      calls.clear();
      Activity page = open(pages.get(i));
      assertEquals(titles.get(i), text(page, R.id.title_bar_title));
      // INVISIBLE rather than GONE, so the icon's space stays in the title bar.
      assertEquals(View.INVISIBLE, page.findViewById(R.id.title_bar_back_icon).getVisibility());
      page.findViewById(R.id.complete).performClick();
      page.onBackPressed();
      String name = pages.get(i).getSimpleName();
      assertEquals(Arrays.asList(name, name), calls);
    }
  }
}
