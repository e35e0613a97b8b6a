/*
 * Each instance wraps at most one Dialog, which show creates and dismiss clears. mDismissed lets a
 * dismiss cancel a show that has not run yet. Instances are not reused: after dismiss, a new
 * spinner needs another getInstance call.
 */
package com.brinovel.libuser.customView;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.brinovel.libuser.R;

/**
 * A spinner over one activity. Callers may be on any thread (native code calls through
 * TinUserViewProtocol), so the Dialog itself is only created, shown and dismissed on the UI thread;
 * both steps are posted to the same queue, so a dismiss never overtakes its show.
 */
public class TinUserLoadingDialog {
  private final Activity mActivity;
  private Dialog mDialog;
  /**
   * Written and read only inside runnables on the UI thread, so it needs no synchronisation.
   */
  private boolean mDismissed = false;

  private TinUserLoadingDialog(Activity activity) {
    mActivity = activity;
  }

  /**
   * Shows a new spinner over activity and returns it; keep it to dismiss it later.
   */
  public static TinUserLoadingDialog getInstance(Activity activity) {
    final TinUserLoadingDialog loading = new TinUserLoadingDialog(activity);
    // runOnUiThread runs the task at once when already on the UI thread, and posts it otherwise,
    // so show has always run or been queued before getInstance returns.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        loading.show();
      }
    });
    return loading;
  }

  private void show() {
    // Skipped when dismiss came first or the activity is already going away.
    if (mDismissed || mActivity.isFinishing() || mActivity.isDestroyed()) {
      return;
    }
    // The dialog holds only a ProgressBar in the dialog style. Since cancel-on-back is not turned
    // off here, the back key can still close it without a call to dismiss.
    mDialog = new Dialog(mActivity, R.style.dialog);
    mDialog.setContentView(new ProgressBar(mActivity));
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.show();
  }

  public void dismiss() {
    // Queued behind the show posted by getInstance, so the ordering holds even when dismiss is
    // called from another thread.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Set before anything else, so a show that runs later returns early.
        mDismissed = true;
        // A destroyed activity has already taken the dialog's window down with it.
        if (mDialog != null && mDialog.isShowing() && !mActivity.isDestroyed()) {
          mDialog.dismiss();
        }
        // Cleared, so a second dismiss finds nothing to do.
        mDialog = null;
      }
    });
  }
}
