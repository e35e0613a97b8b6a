/*
 * Moves between screens by class name and closes screens in a shared activity list that callers
 * inject with setActivityStack. Screen names are appended to a fixed package prefix and resolved
 * by reflection. The last element of the list counts as the top screen: it starts the next screen,
 * and the stored context is used instead when the list is null or empty. Closing hides the soft
 * keyboard, finishes each activity and removes it from the list, so the list shrinks as screens
 * close.
 */
package com.brinovel.libuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class TinUserViewDirector {
  private static final String TAG = "libuser_director";
  private static String viewPath = "com.brinovel.libuser.detail.";
  private static List<Activity> activityStack;
  private static Context s_context;

  public static void setActivityStack(List<Activity> activityStack) {
    TinUserViewDirector.activityStack = activityStack;
  }

  public static void setContext(Context context) {
    s_context = context;
  }

  public static Context getContext() {
    return s_context;
  }

  /**
   * Only the destination class is used to build the Intent; the source lookup result is discarded
   * and a failure there is only printed. Example: destView "Login" resolves to
   * com.brinovel.libuser.detail.Login.
   */
  public static void onViewSwitch(String scrView, String destView) {
    Log.i(TAG, "onViewSwitch from " + scrView + " to " + destView);
    try {
      Class.forName(viewPath + scrView);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    Class cDestView = null;
    try {
      cDestView = Class.forName(viewPath + destView);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    // With an empty or absent list, setContext must already have been called, because s_context
    // starts the activity.
    if (activityStack != null && activityStack.size() != 0) {
      Intent intent = new Intent(activityStack.get(activityStack.size() - 1), cDestView);
      activityStack.get(activityStack.size() - 1).startActivity(intent);
    } else {
      Intent intent = new Intent(s_context, cDestView);
      s_context.startActivity(intent);
    }
  }

  public static void removeAllViews() {
    Log.i(TAG, "removeAllViews");
    if (activityStack == null) return;
    // Walks from the last index down to 0, so removing element i never shifts the indices still to
    // visit.
    for (int i = activityStack.size() - 1; i >= 0; --i) {
      //关闭当前界面软键盘
      InputMethodManager im = (InputMethodManager) activityStack.get(i)
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (im.isActive()) {
        Log.i(TAG, "shut down soft_input");
        im.hideSoftInputFromWindow(
            activityStack.get(i).getWindow().getDecorView().getWindowToken(), 0);
      }
      activityStack.get(i).finish();
      activityStack.remove(activityStack.get(i));
    }
  }

  /**
   * Assumes activityStack is set and non-empty, and closes only the top screen.
   */
  public static void onViewPop() {
    Log.i(TAG, "onViewPop");

    //关闭当前界面软键盘
    InputMethodManager im = (InputMethodManager) activityStack
        .get(activityStack.size() - 1)
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (im.isActive()) {
      Log.i(TAG, "shut down soft_input");
      im.hideSoftInputFromWindow(activityStack.get(activityStack.size() - 1)
          .getWindow().getDecorView().getWindowToken(), 0);
    }
    activityStack.get(activityStack.size() - 1).finish();
    activityStack.remove(activityStack.get(activityStack.size() - 1));
  }

  public static void appResumeOnTinmenNotNotify() {
    Log.i(TAG, "appResumeOnTinmenNotNotify");
    removeAllViews();
  }
}
