// Stand-in for the User Messaging Platform ConsentForm.
package com.google.android.ump;

/** A consent form; only its dismissal listener is used. */
public interface ConsentForm {

    /** Told when a form is dismissed; formError is null when all went well. */
    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError formError);
    }
}
