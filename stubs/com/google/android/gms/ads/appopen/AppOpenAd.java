// Stand-in for Google Mobile Ads' AppOpenAd (the SDK is not served here).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback callback) {
        AdLoadCallback.deliver(callback, new AppOpenAd(adUnitId));
    }

    /**
     * Fires dismissal before returning; the SDK waits for the user to close it.
     */
    public void show(Activity activity) {
        present(() -> {});
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
