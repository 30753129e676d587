/*
 * A list preference for tone type that keeps its value as an int under "tone_type" in
 * AppUtils.getPrefs, with 0 as default. On construction it looks up the stored value among the
 * entry values, resets it to 0 when no entry value matches, and shows the matching entry as
 * summary. On each change it stores the parsed entry value, updates the summary and tells an
 * optional OnToneTypeChangeListener.
 */
package com.evlanor.tool.morsegen.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.morse.AppUtils;

public class ToneTypeListPreference extends ListPreference
        implements Preference.OnPreferenceChangeListener {

    private SharedPreferences prefs;
    private int selectedIndex = 0;
    private OnToneTypeChangeListener changeListener;

    public interface OnToneTypeChangeListener {
        void onToneTypeChanged(int type);
    }

    public ToneTypeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {

        prefs = AppUtils.getPrefs(context);

        selectedIndex = loadSavedTypeIndex();

        setDefaultValue(String.valueOf(prefs.getInt("tone_type", 0)));

        selectEntry(selectedIndex);

        setOnPreferenceChangeListener(this);
    }

    private void selectEntry(int typeIndex) {
        // Shows the entry label, not the raw value, as the summary.
        setSummary(getEntries()[typeIndex]);
    }

    private int loadSavedTypeIndex() {

        // Example: a stored 5 with no "5" entry value gives -1, so 0 is written back and its index
        // used; the entry values must contain "0" for selectEntry to work.
        int savedTypeIndex =
                findIndexOfValue(String.valueOf(prefs.getInt("tone_type", 0)));
        if (savedTypeIndex < 0) {
            prefs.edit().putInt("tone_type", 0).apply();
            savedTypeIndex = findIndexOfValue(String.valueOf(0));
        }
        return savedTypeIndex;
    }

    public void setChangeListener(OnToneTypeChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference == null) {
            return true;
        }

        // The int is parsed from the entry value at the found index, so newValue must be one of
        // the entry values; returning true lets ListPreference keep its own string value as well.
        if (preference.getKey().equals("tone_type")) {
            selectedIndex = findIndexOfValue((String) newValue);
            selectEntry(selectedIndex);
            int typeValue = Integer.parseInt((String) getEntryValues()[selectedIndex]);
            prefs.edit().putInt("tone_type", typeValue).apply();
            if (changeListener != null) {
                changeListener.onToneTypeChanged(typeValue);
            }
        }
        return true;
    }

}
