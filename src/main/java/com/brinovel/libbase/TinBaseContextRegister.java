/*
 * Process-wide holder for one Context and one Activity. Each getter throws NullPointerException
 * until its setter has stored a non-null value, so analytics, file and permission calls depend on
 * this setup having run first.
 */
package com.brinovel.libbase;

import android.app.Activity;
import android.content.Context;

public class TinBaseContextRegister {
    private static Context s_context = null;
    private static Activity s_activity = null;

    public static void setContext(Context context) {
        s_context = context;
    }

    public static void setActivity(Activity activity) {
        s_activity = activity;
    }

    public static Context getContext() {
        if (s_context == null)
            throw new NullPointerException("TinBaseContextRegister context is null");
        return s_context;

    }

    public static Activity getActivity() {
        if (s_activity == null)
            throw new NullPointerException("TinBaseContextRegister activity is null");

        return s_activity;
    }
}
