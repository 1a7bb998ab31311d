// Stand-in for Firebase Remote Config (the library and its server are not had here): the server's
// template is a file named by the system property remoteconfig.template, in the template's JSON
// form ({"parameters": {"key": {"defaultValue": {"value": "..."}}}}). A fetch reads it and fails,
// as offline, when the property is unset or the file is missing.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetched template values replace the active map only on activate, and getValue reads just that
 * map. Unlike the library, every task is returned already complete, and a key with no active value
 * gives an empty static value whose asLong, asDouble and asBoolean throw instead of giving 0 or
 * false.
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    public static final String TEMPLATE_PROPERTY = "remoteconfig.template";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Unlike the library, this fetch ignores the minimum fetch interval in the stored settings and
     * rereads the template on every call.
     */
    public synchronized Task<Void> fetch() {
        String path = System.getProperty(TEMPLATE_PROPERTY);
        if (path == null) return Tasks.forException(new IOException("Offline: no template is set"));
        try {
            JSONObject parameters = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .getJSONObject("parameters");
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, parameters.getJSONObject(key).getJSONObject("defaultValue").getString("value"));
            }
            fetched = values;
            return Tasks.forResult(null);
        } catch (IOException | JSONException e) {
            return Tasks.forException(new IOException("Offline: no template at " + path, e));
        }
    }

    /** Makes the fetched values active; true when there were fetched values to activate. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        return fetch.isSuccessful() ? activate() : Tasks.forException(fetch.getException());
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = active.get(key);
        return value == null ? new Value("", VALUE_SOURCE_STATIC) : new Value(value, VALUE_SOURCE_REMOTE);
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public long asLong() {
            return Long.parseLong(value);
        }

        @Override
        public double asDouble() {
            return Double.parseDouble(value);
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public byte[] asByteArray() {
            return value.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public boolean asBoolean() {
            if (value.equalsIgnoreCase("true")) return true;
            if (value.equalsIgnoreCase("false")) return false;
            throw new IllegalArgumentException("[" + value + "] is not a boolean");
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
