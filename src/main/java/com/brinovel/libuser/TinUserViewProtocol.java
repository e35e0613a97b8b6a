/*
 * Shows and hides transient UI on the activity that is last in a shared list injected with
 * setActivityStack: a loading dialog, toasts and an error banner. Each method reads the top
 * activity at call time, so the list must be current, and the show methods that don't check it
 * need it to be non-empty. The dialog and banner are kept in static fields, so a later hide call
 * can dismiss or conceal the instance made by the matching show call. The title text is only
 * stored here for other readers.
 */
package com.brinovel.libuser;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.brinovel.libuser.customView.TinUserLoadingDialog;

import java.util.List;

public class TinUserViewProtocol {
  private static String TAG = "libuser";
  private static List<Activity> activityStack;
  private static TinUserLoadingDialog dialog;
  private static TextView mTextView;
  public static String mTitleText;

  public static void setActivityStack(List<Activity> activityStack) {
    TinUserViewProtocol.activityStack = activityStack;
  }

  public static void onIndicatorViewShow() {
    Log.i(TAG, "显示菊花");
    // Keeps the returned dialog so onIndicatorViewHide can dismiss it later.
    dialog = TinUserLoadingDialog.getInstance(activityStack.get(activityStack.size() - 1));
  }

  public static void onIndicatorViewHide() {
    Log.i(TAG, "隐藏菊花");
    if (activityStack.isEmpty()) {
      Log.w(TAG, "activityStack isEmpty, check the list");
      return;
    }
    // A finishing or destroyed top activity returns early and leaves dialog set, so the next hide
    // call tries again.
    if (activityStack.get(activityStack.size() - 1).isFinishing() ||
        activityStack.get(activityStack.size() - 1).isDestroyed()) {
      return;
    }
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }

  public static void onAlertViewShow(String content) {
    Log.i(TAG, "弹出提示");
    Toast toast = Toast.makeText(activityStack.get(activityStack.size() - 1), content, Toast.LENGTH_SHORT);
    toast.show();
    // The toast is also passed to VdsAgent.showToast after it is shown.
    VdsAgent.showToast(toast);
  }

  public static void onHideAll() {
    Log.i(TAG, "隐藏所有附加提示");
  }

  public static void onShowError(final String errorMsg) {
    Log.i(TAG, "显示错误信息" + errorMsg);
    if (activityStack.isEmpty()) {
      Log.w(TAG, "activityStack isEmpty, check the list");
      return;
    } else if (activityStack.get(activityStack.size() - 1).isFinishing() ||
            activityStack.get(activityStack.size() - 1).isDestroyed()) {
      return;
    }

    // The banner adds a view, so it is built on the UI thread. Inside run the top activity is read
    // again, and it may differ from the one checked above.
    activityStack.get(activityStack.size() - 1).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mTextView = new TextView(activityStack.get(activityStack.size() - 1));
        mTextView.setBackgroundColor(Color.parseColor("#FF5B3D"));
        mTextView.setText("  " +errorMsg);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setTextSize(14);
        // Places the banner 50 dp from the top. The 30 dp-high params given to addContentView
        // below are the ones the added view uses, not the wrap-content params set just before.
        mTextView.setY(TinCommonUtils.dp2px(activityStack.get(activityStack.size() - 1), 50));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(params);
        activityStack.get(activityStack.size() - 1).addContentView(
                mTextView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        TinCommonUtils.dp2px(activityStack.get(activityStack.size() - 1), 30)));
      }
    });
  }

  public static void onHideError() {
    Log.i(TAG, "隐藏错误信息");
    // Hides only the most recently created banner; banners from earlier calls stay attached.
    if (mTextView != null) {
      mTextView.setVisibility(View.GONE);
    }
  }

  public static void setTitleText(String title) {
    Log.e(TAG, "mTitleText=" + title);
    mTitleText = title;
  }

public static void onShowTips(String tips) {
    Log.e(TAG, "onShowTips=" + tips);
  }
}
