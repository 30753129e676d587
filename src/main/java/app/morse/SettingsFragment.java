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
import androidx.preference.h_2;

import com.evlanor.tool.morsegen.R;
import com.evlanor.tool.morsegen.preference.ShowDictionaryTestCountPreference;
import com.evlanor.tool.morsegen.preference.ToneSpeedListPreference;
import com.evlanor.tool.morsegen.preference.ToneTypeListPreference;

import o4.c_2;
import o4.d_2;
import o4.e_2;
import o4.f_2;
import tone.TonePlayer;

public class SettingsFragment extends h_2
    implements
        ToneTypeListPreference.OnToneTypeChangeListener,
        ToneSpeedListPreference.OnToneSpeedChangeListener
{
    private SharedPreferences prefs;
    private PreferenceCategory aboutCategory;
    private TonePlayer tonePlayer;
    private boolean resumed;

    private HandlerThread handlerThread;
    private PlayHandler handler;

    private c_2 consent;

    /**
     * Runs on handlerThread's looper, so preview playback stays off the thread that posts the
     * messages.
     */
    private class PlayHandler extends Handler
    {
        static final int PlayToneType = 1;
        static final int PlayToneSpeed = 2;

        public PlayHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message message)
        {
            // resumed is set in Y0 and cleared in T0. Messages handled while it is false are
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
        // I0 sets tonePlayer to null, and a preview handled after that does nothing.
        if (this.tonePlayer == null) { return; }
        // Stops the previous preview first so two previews never overlap.
        this.tonePlayer.stop();
        this.tonePlayer.setToneType(type);
        // Previews the new type at the stored speed. The key and default must match those used in
        // i2.
        this.tonePlayer.setToneSpeed(this.prefs.getInt("tone_speed", 75));
        this.tonePlayer.play("3");
    }

    private void playToneSpeed(int speed)
    {
        if (this.tonePlayer == null) { return; }
        this.tonePlayer.stop();
        // Previews the new speed with the stored type. The key and default must match those used
        // in i2.
        this.tonePlayer.setToneType(this.prefs.getInt("tone_type", 0));
        this.tonePlayer.setToneSpeed(speed);
        this.tonePlayer.play("3");
    }

    private void showVersion(Preference pref)
    {
        // Stays null if the package lookup fails, and that null is passed on as is.
        String appVersion = null;
        try {
            appVersion = this.x().getPackageManager()
                    .getPackageInfo(this.x().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ignore) {}
        pref.B0(appVersion);
    }

    private void openStoreLink(Uri uri)
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Limits the intent to that one package. Any exception from starting it is ignored, so the
        // tap then has no effect.
        intent.setPackage("com.android.vending");

        try {
            this.W1(intent);
        }
        catch (Exception ignore) {}
    }

    public boolean isPrivacyOptionsRequired()
    {
        // consent is assigned only in initConsent, so this must not be called before i2 has run.
        return (this.consent.a() == c_2.c_3.REQUIRED);
    }

    private static void ignoreConsentResult(e_2 consentResult) {}

    private void showPrivacyOptions()
    {
        f_2.c(this.x(), SettingsFragment::ignoreConsentResult);
    }

    private void onConsentUpdated(e_2 consentResult)
    {
        if (isPrivacyOptionsRequired()) {
            // The privacy entry is added only when the consent state is REQUIRED.
            addPrivacyPreference();
        }
    }

    private void loadConsentForm()
    {
        f_2.b(this.x(), this::onConsentUpdated);
    }

    private void addPrivacyPreference()
    {
        Preference pref = new Preference(this.E());
        pref.E0(f0(R.string.pref_about_privacy_option_title));
        pref.v0("about_privacy_option");
        pref.A0(0);

        this.aboutCategory.L0(pref);
    }

    private void initConsent()
    {
        d_2 requestParams = new d_2.a_2()
                .b(false)
                .a();

        this.consent = f_2.a(this.E());

        this.consent.c(
            this.x(),
            requestParams,
            this::loadConsentForm,
            null);
    }

    // ==================================================== override of Fragment

    @Override
    public void I0()
    {
        super.I0();

        // Quitting the looper discards queued previews before the player is released.
        if (this.handlerThread != null) {
            this.handlerThread.getLooper().quit();
            this.handlerThread = null;
        }

        if (this.tonePlayer != null) {
            this.tonePlayer.release();
            this.tonePlayer = null;
        }
    }

    @Override
    public void T0()
    {
        super.T0();

        this.resumed = false;
    }

    @Override
    public void Y0()
    {
        super.Y0();

        this.resumed = true;

        if (this.x() instanceof androidx.appcompat.app.d_2) {
            androidx.appcompat.app.a_2 actionBar =
                    ((androidx.appcompat.app.d_2)(this.x())).S();
            if (actionBar != null) {
                actionBar.x(this.f0(R.string.tab_settings_title));
            }
        }
    }

    // -------------------------------------------------------- change listeners

    @Override
    public void onToneTypeChanged(int which)
    {
        // Drops a still-pending preview of the same kind, so quick repeated changes play only the
        // latest value.
        this.handler.removeMessages(PlayHandler.PlayToneType);
        this.handler.sendMessage(
                this.handler.obtainMessage(PlayHandler.PlayToneType, which, 0));
    }

    @Override
    public void onToneSpeedChanged(int speed)
    {
        this.handler.removeMessages(PlayHandler.PlayToneSpeed);
        this.handler.sendMessage(
                this.handler.obtainMessage(PlayHandler.PlayToneSpeed, speed, 0));
    }

    // ------------------------------------------------------------------------
    // Overrides of the preference fragment

    @Override
    public void i2(Bundle savedInstanceState, String rootKey)
    {
        // Hardware volume keys then adjust STREAM_MUSIC, which the previews are heard on.
        this.x().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.a2(R.xml.settings_fragment);

        this.prefs = AppUtils.getPrefs(this.x());

        this.aboutCategory =
                (PreferenceCategory)this.e("about_category");

        // setup tone-player
        this.tonePlayer = new TonePlayer(this.x());
        // These defaults, 0 and 75, match the ones used by the preview methods.
        this.tonePlayer.setToneType(this.prefs.getInt("tone_type", 0));
        this.tonePlayer.setToneSpeed(this.prefs.getInt("tone_speed", 75));

        // create work-thread
        this.handlerThread = new HandlerThread("SettingsFragment");
        this.handlerThread.start();
        // The handler must exist before the listeners below are attached, because their callbacks
        // post to it.
        this.handler = new PlayHandler(this.handlerThread.getLooper());

        // inject handler
        ToneTypeListPreference toneTypePref = (ToneTypeListPreference)this.e("tone_type");
        // If the preference is missing, no listener is set and changing that setting plays no
        // preview.
        if (toneTypePref != null) {
            toneTypePref.setChangeListener(this);
        }

        ToneSpeedListPreference toneSpeedPref = (ToneSpeedListPreference)this.e("tone_speed");
        if (toneSpeedPref != null) {
            toneSpeedPref.setChangeListener(this);
        }

        // show dictionary test count in settings
        PreferenceCategory accountCategory =
                (PreferenceCategory)this.e("account_category");
        accountCategory.L0(new ShowDictionaryTestCountPreference(this.x()));

        // show app version
        this.showVersion(this.e("about_app_version"));

        // Consent-SDK
        this.initConsent();
    }

    @Override
    public boolean l(Preference preference)
    {
        String key = preference.t();

        switch (key)
        {
            case "about_privacy_option":
                this.showPrivacyOptions();
                return true;
            case "about_rate_this_app":
                this.openStoreLink(Uri.parse("market://details?id=" + this.x().getPackageName()));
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
        // Keys not listed above fall through to the default handling.
        return super.l(preference);
    }
}
