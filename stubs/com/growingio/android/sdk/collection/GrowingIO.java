// Stand-in for the GrowingIO SDK (not served by any registry): keeps what it is sent (configuration,
// user id, people variables, evars, tracked events) so the app's calls can be checked.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowingIO {
    private static final String TAG = "GrowingIO";
    private static GrowingIO instance;

    /** One track call: the event name and the properties passed with it (null for none). */
    public static final class TrackedEvent {
        public final String name;
        public final JSONObject properties;

        TrackedEvent(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    private Configuration configuration;
    private String userId;
    private final JSONObject peopleVariables = new JSONObject();
    private final JSONObject evars = new JSONObject();
    private final List<TrackedEvent> trackedEvents = new ArrayList<TrackedEvent>();

    private GrowingIO() {
    }

    /** Keeps the configuration on the single instance and returns it. */
    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        GrowingIO io = getInstance();
        io.configuration = configuration;
        return io;
    }

    /** The single instance; created on first use, so calls made before start are kept too. */
    public static synchronized GrowingIO getInstance() {
        if (instance == null) {
            instance = new GrowingIO();
        }
        return instance;
    }

    /**
     * Events, the user id and variables stay in this object's memory and are never sent anywhere,
     * where the SDK uploads them for collection.
     */
    public synchronized void track(String eventName) {
        trackedEvents.add(new TrackedEvent(eventName, null));
    }

    public synchronized void track(String eventName, JSONObject properties) {
        trackedEvents.add(new TrackedEvent(eventName, properties));
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void clearUserId() {
        userId = null;
    }

    /** Sets one people variable; the others are kept. */
    public synchronized void setPeopleVariable(String key, String value) {
        put(peopleVariables, key, value);
    }

    /** Sets every variable in the object; variables not in it are kept (an empty object changes nothing). */
    public synchronized void setPeopleVariable(JSONObject variables) {
        putAll(peopleVariables, variables);
    }

    /** Sets one conversion variable; the others are kept. */
    public synchronized void setEvar(String key, String value) {
        put(evars, key, value);
    }


    public synchronized Configuration getConfiguration() {
        return configuration;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** A copy of the people variables set so far. */
    public synchronized JSONObject getPeopleVariables() {
        return copy(peopleVariables);
    }

    /** A copy of the conversion variables set so far. */
    public synchronized JSONObject getEvars() {
        return copy(evars);
    }

    /** The tracked events in call order. */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<TrackedEvent>(trackedEvents));
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "variable not kept: " + e.getMessage());
        }
    }

    private static void putAll(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(target, key, source.opt(key));
        }
    }

    private static JSONObject copy(JSONObject source) {
        JSONObject result = new JSONObject();
        putAll(result, source);
        return result;
    }
}
