package com.evlanor.tool.morsegen.preference;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import com.evlanor.tool.morsegen.R;

import settings.FeedbackStore;

public class ShowDictionaryTestCountPreference extends CheckBoxPreference {

    private Context context;

    public ShowDictionaryTestCountPreference(Context context) {
        super(context);

        initialize(context);
    }

    /**
     * The checked state comes from FeedbackStore, not from this preference's own stored value.
     */
    private void initialize(Context context) {

        this.context = context;

        boolean visible = FeedbackStore.isShowDictionaryTestCount(context);
        L0(visible);
    }

    @Override
    protected void V() {

        // Flips the current state and writes it to FeedbackStore before L0 applies the same value.
        boolean newState = !K0();
        FeedbackStore.setShowDictionaryTestCount(context, newState);
        L0(newState);
    }

    @Override
    public String t() {
        return "show_dictionary_test_count";
    }

    @Override
    public CharSequence G() {

        return context.getString(
                R.string.pref_account_show_dictionary_finished_count_title);
    }
}
