// Stand-in for the User Messaging Platform (the SDK is not served here): consent is not required
// here, so updates succeed, no form is shown and ads may be requested, unless a test makes the
// update fail or keeps consent back.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    /** The error that consent updates fail with; null lets them succeed. Only tests set it. */
    public static FormError updateError = null;
    /** Whether ads may be requested; only tests set it to false, for a user with no consent. */
    public static boolean adsConsented = true;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // Answers at once on the calling thread, where the SDK answers later; params are
            // ignored.
            if (updateError == null) {
                onSuccess.onConsentInfoUpdateSuccess();
            } else {
                onFailure.onConsentInfoUpdateFailure(updateError);
            }
        }

        @Override
        public boolean canRequestAds() {
            return adsConsented;
        }
    };

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
