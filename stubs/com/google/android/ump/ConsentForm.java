// Stand-in for the User Messaging Platform's ConsentForm (the SDK is not served here).
package com.google.android.ump;

/**
 * Lacks show(), unlike the real interface.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
