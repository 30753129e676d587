/*
 * A list preference for tone speed that keeps its value as an int under "tone_speed" in
 * AppUtils.getPrefs, with 75 as default. On construction it looks up the stored value among the
 * entry values, resets it to 75 when no entry value matches, and shows the matching entry as
 * summary. On each change it stores the parsed entry value, updates the summary and tells an
 * optional OnToneSpeedChangeListener.
 */
package com.evlanor.tool.morsegen.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.morse.AppUtils;

public class ToneSpeedListPreference extends ListPreference
        implements Preference.OnPreferenceChangeListener {

    private SharedPreferences prefs;
    private int selectedIndex = 0;
    private OnToneSpeedChangeListener changeListener;

    public interface OnToneSpeedChangeListener {
        void onToneSpeedChanged(int speed);
    }

    public ToneSpeedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {

        prefs = AppUtils.getPrefs(context);

        selectedIndex = loadSavedSpeedIndex();

        setDefaultValue(String.valueOf(prefs.getInt("tone_speed", 75)));

        selectEntry(selectedIndex);

        setOnPreferenceChangeListener(this);
    }

    private void selectEntry(int speedIndex) {
        // Shows the entry label, not the raw value, as the summary.
        setSummary(getEntries()[speedIndex]);
    }

    private int loadSavedSpeedIndex() {

        // Example: a stored 80 with no "80" entry value gives -1, so 75 is written back and its
        // index used; the entry values must contain "75" for selectEntry to work.
        int savedSpeedIndex = findIndexOfValue(
                String.valueOf(prefs.getInt("tone_speed", 75)));
        if (savedSpeedIndex < 0) {
            prefs.edit().putInt("tone_speed", 75).apply();
            savedSpeedIndex = findIndexOfValue(String.valueOf(75));
        }
        return savedSpeedIndex;
    }

    public void setChangeListener(OnToneSpeedChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference == null) {
            return true;
        }

        // The int is parsed from the entry value at the found index, so newValue must be one of
        // the entry values; returning true lets ListPreference keep its own string value as well.
        if (preference.getKey().equals("tone_speed")) {
            selectedIndex = findIndexOfValue((String) newValue);
            selectEntry(selectedIndex);
            int speedValue = Integer.parseInt((String) getEntryValues()[selectedIndex]);
            prefs.edit().putInt("tone_speed", speedValue).apply();
            if (changeListener != null) {
                changeListener.onToneSpeedChanged(speedValue);
            }
        }
        return true;
    }

}
