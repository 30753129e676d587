/*
 * Robolectric tests of the settings screen reached from MainActivity's drawer. open starts
 * SettingsActivity with the intent MainActivity sent and returns its SettingsFragment. choose taps
 * a list preference and then an entry in its dialog, and summary reads the text shown under a
 * preference. Each tone choice is checked three ways: the stored int, the summary and the preview
 * written to ShadowAudioTrack.
 */
package com.evlanor.tool.morsegen;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.morse.AppUtils;
import app.morse.MorseAudio;
import app.morse.SettingsFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by open so tests can read this activity's preferences and press its up arrow.
     */
    private SettingsActivity settings;

    /** Picks Settings in the drawer and starts the activity MainActivity asked for. */
    private SettingsFragment open(MainActivity main) {
        Screens.pick(main, R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent MainActivity sent, so it starts with whatever that intent carries.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Screens.idle();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Taps the list preference and the entry at index in its dialog. */
    private static void choose(SettingsFragment fragment, String key, int index) {
        fragment.findPreference(key).performClick();
        Screens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        Screens.idle();
    }

    private static String summary(SettingsFragment fragment, String key) {
        return fragment.findPreference(key).getSummary().toString();
    }

    @Test
    public void choosingASpeedAndATypeStoresThemAndPlaysThePreview() throws Exception {
        SettingsFragment fragment = open(Screens.start());
        List<byte[]> writes = new CopyOnWriteArrayList<>();
        // A copy-on-write list, because writes arrive from the audio thread while the test thread
        // counts them.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes.add(data));

        // "3" is ...--: five symbols and their gaps, then the letter gap, 11 writes.
        choose(fragment, "tone_speed", 3);
        // Entry 3 of the speed list stores 100 ms.
        assertEquals(100, AppUtils.getPrefs(settings).getInt("tone_speed", -1));
        assertEquals("Slow (100 ms)", summary(fragment, "tone_speed"));
        Screens.await(() -> writes.size() == 11);
        // The first preview write is 0.1 s of 941 and 1336 Hz, the default type's pair, at the
        // newly chosen speed.
        assertArrayEquals(MorseAudio.tone(0.1, 941, 1336), writes.get(0));

        choose(fragment, "tone_type", 2);
        // Entry 2 of the type list stores 9, not 2, so the list maps each index to a stored value.
        assertEquals(9, AppUtils.getPrefs(settings).getInt("tone_type", -1));
        assertEquals("DTMF 9 (852 + 1477 Hz)", summary(fragment, "tone_type"));
        Screens.await(() -> writes.size() == 22);
        // Write 11 starts the second preview, now at 852 and 1477 Hz.
        assertArrayEquals(MorseAudio.tone(0.1, 852, 1477), writes.get(11));

        // The up arrow finishes the screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void unknownStoredValuesAreReset() {
        MainActivity main = Screens.start();
        // Type 5 and speed 33 match no listed choice, and opening settings replaces them with 0
        // and 75.
        AppUtils.getPrefs(main).edit().putInt("tone_type", 5).putInt("tone_speed", 33).apply();

        SettingsFragment fragment = open(main);

        assertEquals(0, AppUtils.getPrefs(main).getInt("tone_type", -1));
        assertEquals(75, AppUtils.getPrefs(main).getInt("tone_speed", -1));
        assertEquals("DTMF 0 (941 + 1336 Hz)", summary(fragment, "tone_type"));
        assertEquals("Normal (75 ms)", summary(fragment, "tone_speed"));
    }

    @Test
    public void theCountToggleIsReadByTheDictionaryScreen() {
        MainActivity main = Screens.start();
        // Toggling the count preference once is enough to hide the count on the dictionary screen.
        open(main).findPreference("show_dictionary_test_count").performClick();
        shadowOf(settings).clickMenuItem(android.R.id.home);

        Screens.pick(main, R.id.action_dictionary);

        assertEquals(View.GONE, main.findViewById(R.id.dictionary_count).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionThePrivacyFormAndTheStoreLink() {
        // The counter is static, so it is reset to make this test's count of 1 hold.
        UserMessagingPlatform.resetPrivacyOptionsFormShownCount();
        SettingsFragment fragment = open(Screens.start());

        assertEquals("1.0", summary(fragment, "about_app_version"));
        fragment.findPreference("about_privacy_option").performClick();
        assertEquals(1, UserMessagingPlatform.getPrivacyOptionsFormShownCount());

        fragment.findPreference("about_rate_this_app").performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        // Rate this app opens the market URI for this package, directed at the com.android.vending
        // package.
        assertEquals("market://details?id=com.evlanor.tool.morsegen", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }
}
