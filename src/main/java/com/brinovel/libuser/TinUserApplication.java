/*
 * Keeps one process-wide activity list, created on first request and shared with every caller;
 * start-up adds nothing beyond the default behaviour.
 */
package com.brinovel.libuser;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TinUserApplication extends Application {
  private static List<Activity> activityStack;

  /**
   * Creates the list only on first call, so later callers get the same instance; each call logs
   * its current size.
   */
  public static List<Activity> getActivityStack() {
    if (activityStack == null) {
      activityStack = new ArrayList<>();
    }
    Log.i("libuser", "activityStack.size()=" + activityStack.size());
    return activityStack;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
