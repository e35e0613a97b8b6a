/*
 * Builds and shows an AlertDialog with a title, an optional message and two buttons, and returns
 * the dialog already showing. The callback is required. A null callback throws only when a button
 * is tapped.
 */
package com.brinovel.libbase.commdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brinovel.libbase.commdialog.impl.DoubleOptionCallbackImpl;

/**
 * Two-button dialog: confirm and cancel each call their option on the callback.
 */
public class DoubleOptionsDialog {

    public static AlertDialog showDialog(Activity activity, String title, String confirmText, String cancelText,
                                         DoubleOptionCallbackImpl callback) {
        // A null explain leaves the dialog with no message text, only the title and the buttons.
        return showDialogWithExplain(activity, title, null, confirmText, cancelText, callback);
    }

    public static AlertDialog showDialogWithExplain(Activity activity, String title, String explain, String confirmText,
                                                    String cancelText, final DoubleOptionCallbackImpl callback) {
        // setCancelable(false) stops the back key and outside taps from closing the dialog. A
        // button tap is then the only way to close it, so exactly one of the two callback methods
        // runs, unless the caller dismisses the returned dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(explain)
                .setCancelable(false)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmOptionBeChoosed();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelOptionBeChoosed();
                    }
                })
                .create();
        // Shown before returning, so the caller receives a live dialog that it can dismiss.
        dialog.show();
        return dialog;
    }
}
