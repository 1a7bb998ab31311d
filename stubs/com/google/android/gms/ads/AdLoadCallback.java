// Stand-in for Google Mobile Ads' AdLoadCallback (the SDK is not served here): loads are answered
// through the main looper, with an ad, or with the error a test asked for.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    /** The error code that the next loads fail with; null lets them load. Only tests set it. */
    public static Integer nextLoadError = null;

    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public static <AdT> void deliver(AdLoadCallback<AdT> callback, AdT ad) {
        Integer error = nextLoadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(error, "No ad: error " + error, new ResponseInfo()));
            }
        });
    }
}
