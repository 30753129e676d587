/*
 * A checkbox preference whose state is kept in FeedbackStore: the constructor loads the stored
 * value into the box, and each click flips it, stores the new value and then updates the box. Its
 * key and title come from code, not XML.
 */
package com.evlanor.tool.morsegen.preference;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import com.evlanor.tool.morsegen.R;

import app.feedback.FeedbackStore;

public class ShowDictionaryTestCountPreference extends CheckBoxPreference {

    private Context context;

    public ShowDictionaryTestCountPreference(Context context) {
        super(context);

        initialize(context);
    }

    private void initialize(Context context) {

        this.context = context;

        boolean visible = FeedbackStore.isShowDictionaryTestCount(context);
        setChecked(visible);
    }

    @Override
    protected void onClick() {

        // Flips the current state and writes it to FeedbackStore before setChecked applies the same value.
        boolean newState = !isChecked();
        FeedbackStore.setShowDictionaryTestCount(context, newState);
        setChecked(newState);
    }

    /**
     * The key is fixed here, as this class has only a Context constructor and reads no attributes.
     */
    @Override
    public String getKey() {
        return "show_dictionary_test_count";
    }

    @Override
    public CharSequence getTitle() {

        return context.getString(
                R.string.pref_account_show_dictionary_finished_count_title);
    }
}
