/*
 * Registers one set of activity lifecycle callbacks on the Application, and those callbacks log
 * create, resume, pause and destroy with each activity's class name. Only the first lanuch call
 * has any effect. Activities created before that call are never logged as created.
 */
package com.brinovel.libbase.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Main-process monitor: logs the life of every activity of the app. It adds no monitoring SDK.
 */
public class TinMonitorManager {
    private static final String TAG = "TinMonitor";
    private static Context s_context;

    public static void lanuch(Context context, Application application) {
        // A non-null s_context marks the monitor as already launched. Returning here keeps a
        // second call from registering a second set of callbacks, which would log every event
        // twice.
        if (s_context != null) {
            return;
        }
        // In this code the stored context serves only as the launched flag. If context is null, a
        // later call is not blocked and registers the callbacks again.
        s_context = context;
        // The callbacks apply to every activity of this Application from now on, and they stay
        // registered for the life of the process.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.i(TAG, "created " + activity.getClass().getName());
            }

            // Started, stopped and save-state events are left empty, so they produce no log lines.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "resumed " + activity.getClass().getName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "paused " + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "destroyed " + activity.getClass().getName());
            }
        });
    }
}
