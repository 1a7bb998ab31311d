// Stand-in for AppMetrica (the analytics library is not served here): nothing is sent; the config
// is kept and the activities that start are written to the log.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Activation only stores the config and logs the key, and auto-tracking logs each activity start
 * and ignores the other lifecycle events, whereas the library reports sessions to its servers.
 */
public class YandexMetrica {
    private static final String TAG = "AppMetricaStandIn";
    private static YandexMetricaConfig config;

    private YandexMetrica() {}

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
        Log.i(TAG, "activated for " + context.getPackageName() + " with key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                Log.i(TAG, "activity started: " + activity.getClass().getSimpleName());
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
