/*
 * A checkbox setting that mirrors the auto sign-in flag kept by AutoSignInStorage: it loads the
 * stored value when built, and each click flips it, saving it before showing it.
 */
package com.evlanor.tool.morsegen.preference;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import com.evlanor.tool.morsegen.R;
import com.evlanor.tool.morsegen.settings.AutoSignInStorage;

/**
 * Preference item that stores the user account auto sign in status.
 */
public class AutoSignInPreference extends CheckBoxPreference {

    /**
     * Set by initialize and read by getTitle and onClick.
     */
    private Context context;

    public AutoSignInPreference(Context context) {
        super(context);
        initialize(context);
    }

    @Override
    public String getKey() {
        return "account_auto_sign_in";
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(R.string.pref_account_auto_sign_in_title);
    }

    public void initialize(Context context) {
        this.context = context;
        setChecked(AutoSignInStorage.isAutoSignInEnabled(context));
    }

    @Override
    protected void onClick() {
        boolean isChecked = !isChecked();
        // Saved first, so the stored flag matches the new state, e.g. checked becomes unchecked
        // and false is stored.
        AutoSignInStorage.setAutoSignInEnabled(context, isChecked);
        setChecked(isChecked);
    }
}
