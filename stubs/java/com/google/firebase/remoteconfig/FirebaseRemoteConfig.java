// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config),
// which is not available here. There is no config server: the values are the in-app defaults read
// from the XML resource given to setDefaultsAsync, and a fetch brings nothing new.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * One process-wide config. getString answers from the defaults resource, "" for a key it lacks.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The app sets no option, and with no server there is no fetch interval to apply.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads the {@code <defaultsMap><entry><key/><value/></entry>...} resource at once, so the
     * values are there for the first getString. getInstance() takes no Context, so the resources
     * are those of the running application, which ActivityThread.currentApplication() gives (by
     * reflection, as it is not public API); it is set before Application.onCreate runs.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = null;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            parser = context.getResources().getXml(resourceId);
            Map<String, String> defaults = new HashMap<>();
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        defaults.put(key, value != null ? value : "");
                    }
                    key = null;
                    value = null;
                }
                event = parser.next();
            }
            synchronized (values) {
                values.putAll(defaults);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            Log.e(TAG, "Could not read the defaults resource " + resourceId, e);
            return Tasks.forException(e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Succeeds without new values: there is no config server to fetch from.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Log.d(TAG, "fetch: no config server, the defaults stay in force");
        return Tasks.forResult(null);
    }

    /**
     * Succeeds with false: no fetched values to activate.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value != null ? value : "";
        }
    }
}
