// Part of the Google Mobile Ads stand-in (the SDK is not served here): what the interstitial,
// rewarded and app open ads share. Showing one runs its callback at once: showed, then dismissed.
package com.google.android.gms.ads;

import android.util.Log;

public abstract class FullScreenAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the ad; whileShown runs between showed and dismissed. */
    protected void present(Runnable whileShown) {
        Log.i("AdsStandIn", "showing " + getClass().getSimpleName() + " " + adUnitId);
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) callback.onAdShowedFullScreenContent();
        whileShown.run();
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
