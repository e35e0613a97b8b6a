/*
 * Wraps the one-tap phone-number login helper PhoneNumberAuthHelper and reports its results to
 * native code through static native callbacks. setContext must run first: it stores the activity,
 * builds the token listener and configures the helper, because every other method uses those
 * static fields. startOneKeyLogin picks the login or bind texts, applies a layout on the UI thread
 * and requests a token. The listener then closes the login page, parses the JSON result into
 * TokenRet and calls the native success, failure and event callbacks. Code "600000" is the only
 * result treated as success, and its token is cached for getAliOneKeyToken.
 */
package com.brinovel.libuser.aliOneKeyLogin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.brinovel.libuser.R;

public class TinUserAliOneKeyLogin {
  /**
   * Service type passed to the environment check during setup.
   */
  private static final int SERVICE_TYPE_LOGIN = 2;
  private static String TAG = "TinUserAliOneKeyLogin";
  private static Activity mActivity;
  private static PhoneNumberAuthHelper mAlicomAuthHelper;
  private static TokenResultListener mTokenListener;
  private static String mNavText = "";
  private static String mSloganText = "";
  private static String mLogBtnText = "";
  /**
   * Last successful token; it stays empty until a "600000" result arrives and is never cleared
   * here.
   */
  private static String mToken = "";

  /**
   * The listener is built before getInstance so the helper receives a non-null listener; it is
   * then set again through setAuthListener.
   */
  public static void setContext(Activity activity, String sdkInfo) {
    mActivity = activity;
    initTokenListener();
    mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(mActivity, mTokenListener);
    mAlicomAuthHelper.setAuthListener(mTokenListener);
    mAlicomAuthHelper.setLoggerEnable(true);
    mAlicomAuthHelper.setAuthSDKInfo(sdkInfo);
    mAlicomAuthHelper.checkEnvAvailable(SERVICE_TYPE_LOGIN);
  }

  private static void initTokenListener() {
    mTokenListener = new TokenResultListener() {
      // Runs on the UI thread, closes the page first, then branches on the parsed code.
      @Override
      public void onTokenSuccess(final String ret) {
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            closeOneKeyLoginDialog();
            TokenRet tokenRet = null;
            try {
              tokenRet = JSON.parseObject(ret, TokenRet.class);
            } catch (Exception e) {
              e.printStackTrace();
            }
            // A result that is no token result is reported as a failure with code -1 and the text
            // as received.
            if (tokenRet == null) {
              oneKeyTokenFailedCallback(-1, ret);
              oneKeyEventCallback(-1);
              return;
            }
            // Only "600000" caches the token and notifies success. Any other code on this path
            // goes only to the event callback, never to the failure callback; for example code
            // "700000" gives oneKeyEventCallback(700000) alone.
            if ("600000".equals(tokenRet.getCode())) {
              mToken = tokenRet.getToken();
              oneKeyTokenSuccessCallback(mToken);
              oneKeyEventCallback(Integer.parseInt(tokenRet.getCode()));
            } else {
              oneKeyEventCallback(Integer.parseInt(tokenRet.getCode()));
            }
          }
        });
      }

      @Override
      public void onTokenFailed(final String ret) {
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Log.d(TAG, "=======onTokenFailed======" + ret);
            closeOneKeyLoginDialog();
            TokenRet tokenRet = null;
            try {
              tokenRet = JSON.parseObject(ret, TokenRet.class);
            } catch (Exception e) {
              Log.e(TAG, "======onTokenFailed===Exception=====" + e.getMessage());
              e.printStackTrace();
            }
            if (tokenRet == null) {
              oneKeyTokenFailedCallback(-1, ret);
              oneKeyEventCallback(-1);
              return;
            }
            // Both failure callbacks get the numeric code: code "700000" with msg m gives
            // oneKeyTokenFailedCallback(700000, m), then oneKeyEventCallback(700000).
            oneKeyTokenFailedCallback(Integer.parseInt(tokenRet.getCode()), tokenRet.getMsg());
            oneKeyEventCallback(Integer.parseInt(tokenRet.getCode()));
          }
        });
      }
    };
  }

  /**
   * type 0 selects the login texts and any other value the bind texts. timeout is in seconds and
   * is converted to milliseconds, so 5 becomes 5000.
   */
  public static void startOneKeyLogin(int type, int timeout) {
    if (type == 0) {
      mNavText = "本机号码登录";
      mSloganText = "若该手机号未注册，系统将自动注册并登录";
      mLogBtnText = "本机号码一键登录";
    } else {
      mNavText = "本机号码绑定";
      mSloganText = "为保证您的账号权益，请您绑定手机";
      mLogBtnText = "本机号码一键绑定";
    }
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Only API level 26 gets the layout with orientation BEHIND; every other level gets the
        // portrait layout.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
          configLoginTokenLand();
        } else {
          configLoginTokenPort();
        }
        // The result arrives later through mTokenListener, not as a return value.
        mAlicomAuthHelper.getLoginToken(mActivity, timeout * 1000);
      }
    });
  }

  /**
   * The native close callback fires after the loading indicator is hidden and the page is quit.
   * Both listener paths call this on every result, so native code gets a close notice on each
   * success and failure.
   */
  public static void closeOneKeyLoginDialog() {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mAlicomAuthHelper.hideLoginLoading();
        mAlicomAuthHelper.quitLoginPage();
        oneKeyCloseDialogCallback();
      }
    });
  }

  public static String getAliOneKeyToken() {
    return mToken;
  }

  /**
   * This check and checkOneKeyEnable both use the no-argument checkEnvAvailable; checkOneKeyEnable
   * passes the result to native code instead of returning it.
   */
  public static boolean simSupportedIsOK() {
    return mAlicomAuthHelper.checkEnvAvailable();
  }

  public static void checkOneKeyEnable() {
    oneKeyCheckEnableCallback(mAlicomAuthHelper.checkEnvAvailable());
  }

  private static void configLoginTokenPort() {
    // Clears earlier XML and view registrations, so repeated logins don't add custom layouts on
    // top of each other.
    mAlicomAuthHelper.removeAuthRegisterXmlConfig();
    mAlicomAuthHelper.removeAuthRegisterViewConfig();
    mAlicomAuthHelper.addAuthRegisterXmlConfig(
        new AuthRegisterXmlConfig.Builder()
            .setLayout(R.layout.onekey_login_activity, new AbstractPnsViewDelegate() {
              @Override
              public void onViewCreated(View view) {
                // Makes the custom layout's background view visible once the helper creates it.
                findViewById(R.id.onekey_bg).setVisibility(View.VISIBLE);
              }
            })
            .build()
    );
    mAlicomAuthHelper.setAuthUIConfig((new AuthUIConfig.Builder())
        .setStatusBarHidden(true)
        .setNavColor(Color.WHITE)
        .setNavText(mNavText)
        .setNavTextColor(Color.BLACK)
        .setNavTextSize(22)
        .setNavReturnImgPath("btn_back")
        .setWebNavColor(Color.WHITE)
        .setWebNavTextColor(Color.BLACK)
        .setSloganText(mSloganText)
        .setSloganTextSize(14)
        .setSloganOffsetY(20)
        .setLogoImgPath("icon_blue")
        .setLogoOffsetY(80)
        .setNumFieldOffsetY(200)
        .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
        .setLogBtnToastHidden(true)
        .setLogBtnText(mLogBtnText)
        .setLogBtnTextColor(Color.BLACK)

        .setLogBtnTextSize(18)

        .setLogBtnMarginLeftAndRight(20)
        .setLogBtnBackgroundPath("btn_primary")
        .setLogBtnOffsetY(260)
        .setSwitchAccText("更换手机号 >")
        .setSwitchAccTextColor(Color.BLACK)
        .setSwitchAccTextSize(14)
        .setSwitchOffsetY(330)
        .setCheckboxHidden(true)
        .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        .create()
    );
  }
  /**
   * Differs from the portrait setup in smaller offsets, a 50 by 50 logo, a fixed login button
   * width of 339, margins of 50 and orientation BEHIND, which takes the orientation of the
   * activity beneath it.
   */
  private static void configLoginTokenLand() {
    mAlicomAuthHelper.removeAuthRegisterXmlConfig();
    mAlicomAuthHelper.removeAuthRegisterViewConfig();
    mAlicomAuthHelper.addAuthRegisterXmlConfig(
        new AuthRegisterXmlConfig.Builder()
            .setLayout(R.layout.onekey_login_activity, new AbstractPnsViewDelegate() {
              @Override
              public void onViewCreated(View view) {
                findViewById(R.id.onekey_bg).setVisibility(View.VISIBLE);
              }
            })
            .build()
    );
    mAlicomAuthHelper.setAuthUIConfig(
        (new AuthUIConfig.Builder())
            .setStatusBarHidden(true)
            .setNavColor(Color.WHITE)
            .setNavText(mNavText)
            .setNavTextColor(Color.BLACK)
            .setNavTextSize(22)
            .setNavReturnImgPath("btn_back")
            .setWebNavColor(Color.WHITE)
            .setWebNavTextColor(Color.BLACK)
            .setSloganText(mSloganText)
            .setSloganTextSize(14)
            .setSloganOffsetY(10)
            .setLogoImgPath("icon_blue")
            .setLogoOffsetY(55)
            .setLogoWidth(50)
            .setLogoHeight(50)
            .setNumFieldOffsetY(120)
            .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setLogBtnToastHidden(true)
            .setLogBtnText(mLogBtnText)
            .setLogBtnTextColor(Color.BLACK)

            .setLogBtnTextSize(18)

            .setLogBtnMarginLeftAndRight(50)
            .setLogBtnBackgroundPath("btn_primary")
            .setLogBtnOffsetY(166)
            .setLogBtnWidth(339)
            .setSwitchAccText("更换手机号 >")
            .setSwitchAccTextColor(Color.BLACK)
            .setSwitchAccTextSize(14)
            .setSwitchOffsetY(230)
            .setCheckboxHidden(true)
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND)
            .create()
    );
  }
  /**
   * * native回调 通知一键登录事件码
   */

  public native static void oneKeyEventCallback(int code);

  /**
   * * native回调 通知Token申请成功
   */

  public native static void oneKeyTokenSuccessCallback(String token);

  /**
   * * native回调 通知Token申请失败
   */
  public native static void oneKeyTokenFailedCallback(int code, String msg);

  /**
   * * native回调 获取一键登录是否可以使用
   */
  public native static void oneKeyCheckEnableCallback(boolean enable);

  /**
   * Called from closeOneKeyLoginDialog after the login page is quit; like the other native
   * methods, its body must be supplied by native code.
   */
  public native static void oneKeyCloseDialogCallback();
}
