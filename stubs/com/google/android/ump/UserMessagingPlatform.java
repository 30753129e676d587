// Stand-in for the User Messaging Platform. It answers as for a user who has already answered
// the consent form and may change that answer; no form is ever drawn.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Entry point of the consent stand-in. */
public final class UserMessagingPlatform {

    private static final ConsentInformation CONSENT_INFORMATION = new AnsweredConsent();

    private static int privacyOptionsFormShownCount;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /** The form was already answered, so none is shown and dismissal is reported at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** Counts the showing and reports the form dismissed without error. */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        privacyOptionsFormShownCount++;
        listener.onConsentFormDismissed(null);
    }

    /** For tests: how many privacy options forms were shown since the last reset. */
    public static int getPrivacyOptionsFormShownCount() {
        return privacyOptionsFormShownCount;
    }

    /** For tests: sets the privacy options form count back to zero. */
    public static void resetPrivacyOptionsFormShownCount() {
        privacyOptionsFormShownCount = 0;
    }

    /** Consent already given: updates succeed, ads may be requested, privacy options apply. */
    private static final class AnsweredConsent implements ConsentInformation {

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener successListener,
                OnConsentInfoUpdateFailureListener failureListener) {
            successListener.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.REQUIRED;
        }
    }
}
