// Stand-in for the LinkedME deep-link SDK (not served by any registry). There is no link server:
// a link is the ACTION_VIEW data Uri of a resumed activity of the app. While immediate mode is on
// and a handle activity is set, that Uri is turned into LinkProperties (control params = its query
// parameters, channel = its "channel" parameter or "") and the handle activity is started with them
// in the extra "lmLinkProperties"; the Uri is then cleared from the activity's intent so it is
// handled once.
package com.microquation.linkedme.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.microquation.linkedme.android.util.LinkProperties;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LinkedME {
    private static final String EXTRA_LINK_PROPERTIES = "lmLinkProperties";
    private static LinkedME instance;
    /** Whether a link was already handled in this process (the next one is then not a new user). */
    private static boolean linkHandled;

    private final Application application;
    private boolean immediate;
    private String handleActivity;
    private WeakReference<Activity> resumedActivity;

    private LinkedME(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Callbacks());
    }

    /**
     * Creates the single instance on first call, watching the app's activities; later calls return
     * it. A different Application (only seen when tests build a new one) gets a new instance.
     */
    public static synchronized LinkedME getInstance(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (instance == null || instance.application != app) {
            instance = new LinkedME(app);
        }
        return instance;
    }

    /** The instance made by getInstance(Context), or null before that. */
    public static synchronized LinkedME getInstance() {
        return instance;
    }

    /**
     * Turns immediate handling on or off. Turning it on also handles the activity that is resumed
     * right now, since an activity usually turns it on from its own onResume.
     */
    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
        if (immediate && resumedActivity != null) {
            Activity activity = resumedActivity.get();
            if (activity != null) {
                handle(activity);
            }
        }
    }

    /** Class name of the activity started with the link. */
    public void setHandleActivity(String className) {
        handleActivity = className;
    }

    private void handle(Activity activity) {
        if (!immediate || handleActivity == null || handleActivity.equals(activity.getClass().getName())) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        String channel = null;
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            channel = uri.getQueryParameter("channel");
        }
        LinkProperties properties = new LinkProperties(channel == null ? "" : channel, params, uri.toString(), !linkHandled);
        linkHandled = true;
        intent.setData(null);

        Intent start = new Intent();
        start.setClassName(activity, handleActivity);
        start.putExtra(EXTRA_LINK_PROPERTIES, properties);
        activity.startActivity(start);
    }

    private final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = new WeakReference<Activity>(activity);
            handle(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumedActivity != null && resumedActivity.get() == activity) {
                resumedActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
