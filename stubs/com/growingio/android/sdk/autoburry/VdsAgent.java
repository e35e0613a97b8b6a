// Stand-in for the GrowingIO SDK (not served by any registry). The real agent only observes these
// UI events for auto-tracking and never changes them, so here every hook is a no-op.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class VdsAgent {
    private VdsAgent() {
    }

    /** Called first thing in an onClick; listener is the click listener (or activity). No-op. */
    public static void onClick(Object listener, View view) {
    }

    /** Called first thing in an onFocusChange. No-op. */
    public static void onFocusChange(Object listener, View view, boolean hasFocus) {
    }

    /** Called first thing in a BroadcastReceiver.onReceive. No-op. */
    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
    }

    /** Called first thing in an Activity.onNewIntent. No-op. */
    public static void onNewIntent(Object activity, Intent intent) {
    }

    /** Called after a toast is shown. No-op. */
    public static void showToast(Toast toast) {
    }

    /** Called after a dialog is shown. No-op. */
    public static void showDialog(Dialog dialog) {
    }
}
