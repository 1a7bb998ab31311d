// Stand-in for Google Mobile Ads' ResponseInfo (the SDK is not served here): names the stand-in
// that answered.
package com.google.android.gms.ads;

public class ResponseInfo {
    @Override
    public String toString() {
        return "{ adapter: stand-in, no ad network }";
    }
}
