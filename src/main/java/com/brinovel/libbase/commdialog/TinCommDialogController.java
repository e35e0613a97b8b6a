/*
 * Keeps one context in a static field for the common dialogs. It is null until setContext runs,
 * and each call replaces the previous context.
 */
package com.brinovel.libbase.commdialog;

import android.content.Context;

/**
 * Static holder of the context that the common dialogs are shown on.
 */
public class TinCommDialogController {
    private static Context s_context;

    public static void setContext(Context context) {
        s_context = context;
    }

    public static Context getContext() {
        return s_context;
    }
}
