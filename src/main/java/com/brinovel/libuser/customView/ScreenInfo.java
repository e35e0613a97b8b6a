/*
 * Takes the default display metrics of the activity once, in the constructor, and keeps only
 * heightPixels. The stored value does not follow later rotation or window resizing.
 */
package com.brinovel.libuser.customView;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of the given activity's display, read once when created.
 */
public class ScreenInfo {
  private final int height;

  public ScreenInfo(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    height = metrics.heightPixels;
  }

  /**
   * Height in pixels, without the system bars the display reports as decor.
   */
  public int getHeight() {
    return height;
  }
}
