package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Replacement for Firebase Remote Config. The "server" is a JSON object in the file named by the
 * system property remote.config.file, e.g. {"theme_style": 2, "splash_slog": "Hello"}. fetch()
 * reads it, activate() makes the fetched values the ones the getters return, and a key that no
 * active file sets reads as the type's default (0, "", false), as with the real service. With the
 * property unset a fetch succeeds with no values; a file that cannot be read or parsed fails it.
 * Each fetch reads the file again. Listeners added to the returned tasks run on the main looper.
 */
public final class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "remote.config.file";
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are ignored and the task completes at once, while Firebase stores them and
     * applies them to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /**
     * Reads the file on the calling thread before returning, while Firebase fetches in the
     * background.
     */
    public Task<Void> fetch() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            storeFetched(readFile());
            source.setResult(null);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "fetch failed", e);
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * True when fetched values were made active, false when there were none waiting.
     */
    public Task<Boolean> activate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.setResult(activateFetched());
        return source.getTask();
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        try {
            storeFetched(readFile());
            source.setResult(activateFetched());
        } catch (IOException | JSONException e) {
            Log.w(TAG, "fetch failed", e);
            source.setException(e);
        }
        return source.getTask();
    }

    public String getString(String key) {
        String value = activeValue(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = activeValue(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, key + " is not a long: " + value);
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String value = activeValue(key);
        // Only true in any case and 1 count as true here, while Firebase also takes t, yes, y and
        // on.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private synchronized void storeFetched(Map<String, String> values) {
        fetched = values;
    }

    private synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    private synchronized String activeValue(String key) {
        return active.get(key);
    }

    /**
     * Each value as text: numbers and booleans as written, nested objects and arrays as JSON.
     */
    private static Map<String, String> readFile() throws IOException, JSONException {
        Map<String, String> values = new HashMap<>();
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return values;
        }
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) != -1; ) {
                text.append(buffer, 0, n);
            }
        }
        JSONObject json = new JSONObject(text.toString());
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!json.isNull(key)) {
                values.put(key, String.valueOf(json.get(key)));
            }
        }
        return values;
    }
}
