// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served here).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
