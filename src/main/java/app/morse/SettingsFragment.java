/*
 * Settings screen that previews tone type and speed changes, shows the app version, opens store
 * listings and handles ad consent. Preference listeners post one message per change to a handler
 * on its own worker thread. While the fragment is resumed, that handler configures the shared
 * TonePlayer and plays a short sample. onCreatePreferences sets up the player, thread and handler
 * and then starts the consent request, whose callbacks may add a privacy entry to the about
 * category. onDestroy releases the player on the worker thread and then quits that thread.
 */
package app.morse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.evlanor.tool.morsegen.R;
import com.evlanor.tool.morsegen.preference.ShowDictionaryTestCountPreference;
import com.evlanor.tool.morsegen.preference.ToneSpeedListPreference;
import com.evlanor.tool.morsegen.preference.ToneTypeListPreference;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import tone.TonePlayer;

public class SettingsFragment extends PreferenceFragmentCompat
    implements
        ToneTypeListPreference.OnToneTypeChangeListener,
        ToneSpeedListPreference.OnToneSpeedChangeListener
{
    /**
     * Source of the stored tone type and speed that each preview combines with the changed value.
     */
    private SharedPreferences prefs;
    private PreferenceCategory aboutCategory;
    private TonePlayer tonePlayer;
    /**
     * Read by the worker thread to drop previews while the screen is not in front.
     */
    private boolean resumed;

    private HandlerThread handlerThread;
    private PlayHandler handler;

    private ConsentInformation consent;

    /**
     * Runs on the worker thread's looper, so previews play off the main thread.
     */
    private class PlayHandler extends Handler
    {
        /**
         * Message codes; arg1 carries the new type or speed.
         */
        static final int PlayToneType = 1;
        static final int PlayToneSpeed = 2;

        public PlayHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message message)
        {
            // resumed is set in onResume and cleared in onPause. Messages handled while it is false are
            // dropped, not deferred.
            if (!resumed) {
                return;
            }

            switch (message.what)
            {
                case PlayToneType:
                    playToneType(message.arg1);
                    break;
                case PlayToneSpeed:
                    playToneSpeed(message.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    public SettingsFragment() { super(); }

    // ------------------------------------------------------------------------
    // internal methods

    private void playToneType(int type)
    {
        // onDestroy sets tonePlayer to null, and a preview handled after that does nothing.
        if (this.tonePlayer == null) { return; }
        // Stops any sample still playing before the player is reconfigured.
        this.tonePlayer.stop();
        this.tonePlayer.setToneType(type);
        // Previews the new type at the stored speed. The key and default must match those used in
        // onCreatePreferences.
        this.tonePlayer.setToneSpeed(this.prefs.getInt("tone_speed", 75));
        // "3" is the fixed sample text played for each preview.
        this.tonePlayer.playText("3");
    }

    private void playToneSpeed(int speed)
    {
        if (this.tonePlayer == null) { return; }
        this.tonePlayer.stop();
        // Previews the new speed with the stored type. The key and default must match those used
        // in onCreatePreferences.
        this.tonePlayer.setToneType(this.prefs.getInt("tone_type", 0));
        this.tonePlayer.setToneSpeed(speed);
        this.tonePlayer.playText("3");
    }

    private void showVersion(Preference pref)
    {
        String appVersion = null;
        try {
            appVersion = this.getActivity().getPackageManager()
                    .getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ignore) {}
        // If the package lookup fails, the summary is set to null.
        pref.setSummary(appVersion);
    }

    private void openStoreLink(Uri uri)
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // The intent is restricted to one store app package; if it cannot be started, the
        // exception is swallowed and the tap does nothing.
        intent.setPackage("com.android.vending");

        try {
            this.startActivity(intent);
        }
        catch (Exception ignore) {}
    }

    public boolean isPrivacyOptionsRequired()
    {
        // consent is assigned only in initConsent, so this must not be called before onCreatePreferences has run.
        return (this.consent.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
    }

    private static void ignoreConsentResult(FormError consentResult) {}

    private void showPrivacyOptions()
    {
        // Any error from the privacy form is passed to a no-op.
        UserMessagingPlatform.showPrivacyOptionsForm(this.getActivity(), SettingsFragment::ignoreConsentResult);
    }

    private void onConsentUpdated(FormError consentResult)
    {
        // Called once the consent form has been shown or skipped; the privacy entry is added only
        // when the consent state requires it.
        if (isPrivacyOptionsRequired()) {
            addPrivacyPreference();
        }
    }

    private void loadConsentForm()
    {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this.getActivity(), this::onConsentUpdated);
    }

    private void addPrivacyPreference()
    {
        Preference pref = new Preference(this.getContext());
        pref.setTitle(getString(R.string.pref_about_privacy_option_title));
        // onPreferenceTreeClick matches this key to open the privacy options form.
        pref.setKey("about_privacy_option");
        // Order 0 sorts it ahead of entries with higher order values in the about category.
        pref.setOrder(0);

        this.aboutCategory.addPreference(pref);
    }

    private void initConsent()
    {
        // Requests consent info without tagging the user as under the age of consent.
        ConsentRequestParameters requestParams = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        this.consent = UserMessagingPlatform.getConsentInformation(this.getContext());

        // On a successful update loadConsentForm runs, and it shows the form only when one is
        // required.
        this.consent.requestConsentInfoUpdate(
            this.getActivity(),
            requestParams,
            this::loadConsentForm,
            null);
    }

    // ==================================================== override of Fragment

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Queued previews are discarded and a running one is stopped. The player is released on
        // the worker thread once that preview has returned, so the preview never meets a released
        // or null player.
        if (this.tonePlayer != null) {
            this.tonePlayer.stop();
        }

        if (this.handlerThread != null) {
            // Clears every queued preview and callback, so only the release task below is left to
            // run.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.post(() -> {
                if (this.tonePlayer != null) {
                    this.tonePlayer.release();
                    this.tonePlayer = null;
                }
            });
            // quitSafely still runs messages that are already due, so the release posted just
            // above executes before the thread ends.
            this.handlerThread.getLooper().quitSafely();
            // Nulling the thread makes any second teardown skip this block.
            this.handlerThread = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // From here on, the worker drops any preview it handles.
        this.resumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        this.resumed = true;

        if (this.getActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar =
                    ((androidx.appcompat.app.AppCompatActivity)(this.getActivity())).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(this.getString(R.string.tab_settings_title));
            }
        }
    }

    // -------------------------------------------------------- change listeners

    @Override
    public void onToneTypeChanged(int which)
    {
        // Removing a pending message of the same kind first makes rapid changes collapse into one
        // preview of the latest value.
        this.handler.removeMessages(PlayHandler.PlayToneType);
        this.handler.sendMessage(
                this.handler.obtainMessage(PlayHandler.PlayToneType, which, 0));
    }

    @Override
    public void onToneSpeedChanged(int speed)
    {
        // The same coalescing applies to speed changes.
        this.handler.removeMessages(PlayHandler.PlayToneSpeed);
        this.handler.sendMessage(
                this.handler.obtainMessage(PlayHandler.PlayToneSpeed, speed, 0));
    }

    // ------------------------------------------------------------------------
    // Overrides of the preference fragment

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Hardware volume keys adjust the music stream while this screen's activity is in front.
        this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Preferences must be loaded from the resource before any findPreference call below.
        this.addPreferencesFromResource(R.xml.settings_fragment);

        this.prefs = AppUtils.getPrefs(this.getActivity());

        // Kept for addPrivacyPreference; it is assigned before initConsent runs at the end, whose
        // callbacks may add to it.
        this.aboutCategory = this.findPreference("about_category");

        // setup tone-player
        this.tonePlayer = new TonePlayer(this.getActivity());
        this.tonePlayer.setToneType(this.prefs.getInt("tone_type", 0));
        this.tonePlayer.setToneSpeed(this.prefs.getInt("tone_speed", 75));

        // create work-thread
        this.handlerThread = new HandlerThread("SettingsFragment");
        this.handlerThread.start();
        // The handler must exist before the listeners below are attached, since each change posts
        // to it.
        this.handler = new PlayHandler(this.handlerThread.getLooper());

        // inject handler
        ToneTypeListPreference toneTypePref = this.findPreference("tone_type");
        if (toneTypePref != null) {
            toneTypePref.setChangeListener(this);
        }

        ToneSpeedListPreference toneSpeedPref = this.findPreference("tone_speed");
        if (toneSpeedPref != null) {
            toneSpeedPref.setChangeListener(this);
        }

        // show dictionary test count in settings
        PreferenceCategory accountCategory = this.findPreference("account_category");
        accountCategory.addPreference(new ShowDictionaryTestCountPreference(this.getActivity()));

        // show app version
        this.showVersion(this.findPreference("about_app_version"));

        // Consent-SDK
        this.initConsent();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        String key = preference.getKey();

        // Handled keys return true to consume the click; any other key goes to the base class.
        switch (key)
        {
            case "about_privacy_option":
                this.showPrivacyOptions();
                return true;
            case "about_rate_this_app":
                // Opens this app's own store page, built from its package name.
                this.openStoreLink(Uri.parse("market://details?id=" + this.getActivity().getPackageName()));
                return true;
            case "other_runningtext":
                this.openStoreLink(Uri.parse("market://details?id=com.example.tool.runningtext"));
                return true;
            case "other_idiom":
                this.openStoreLink(Uri.parse("market://details?id=com.example.tool.idiom"));
                return true;
            case "other_qrcodegen":
                this.openStoreLink(Uri.parse("market://details?id=com.example.tool.qrcodegen"));
                return true;
            case "other_sweetcup":
                this.openStoreLink(Uri.parse("market://details?id=com.example.game.sweetcup"));
                return true;
        }
        return super.onPreferenceTreeClick(preference);
    }
}
