/*
 * Hosts the app's main screens: a navigation drawer picks which fragment fills main_content, while
 * user-consent, ads and Play Games sign-in are set up around it. onCreate sets the layout and
 * starts the consent check. The first onStart builds the toolbar, drawer and navigation view and
 * shows the code table, and every onStart re-queries sign-in. The signedIn flag, set from sign-in
 * task results, gates achievement and leaderboard calls and enables or disables the drawer's game
 * items. Fragments call back through FeedbackManager to submit scores or unlock achievements, and
 * the generate screen can jump straight to the browser screen.
 */
package com.evlanor.tool.morsegen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.morse.AudioBrowserFragment;
import app.morse.DictionaryFragment;
import app.morse.MorseTableFragment;
import app.morse.TonePlaybackFragment;
import app.morse.TrainingFragment;

import feedback.FeedbackManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Swaps screen fragments in main_content. Drawer picks are recorded first and acted on when the
 * drawer's onDrawerClosed callback runs.
 */
public class MainActivity extends AppCompatActivity
        implements FeedbackManager, GenerateCodeFragment.FileViewListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Set true in onCreate and cleared by the first onStart, so the view setup in
     * setupInitialScreen runs once per activity instance.
     */
    private boolean firstStart;
    /**
     * Both hold menu item ids. They are 0 until setupInitialScreen. They differ only between a
     * drawer pick and onDrawerClosed.
     */
    private int selectedScreen = 0;
    private int pendingScreen = 0;
    /**
     * Written only by onSignInStatusResult, so it stays false until the first authentication task
     * completes.
     */
    private boolean signedIn = false;

    /**
     * Each screen fragment is created the first time showScreen asks for it and is reused
     * afterwards, so a screen keeps one instance for the activity's life.
     */
    private MorseTableFragment codeTableFragment;
    private GenerateCodeFragment codeGenerateFragment;
    private TrainingFragment trainingFragment;
    private DictionaryFragment dictionaryFragment;
    private AudioBrowserFragment browserFragment;

    private ConsentInformation consentInformation;
    /**
     * initMobileAds is reachable both from initConsent and from the consent form callback. The
     * atomic flag lets only the first caller start the SDK.
     */
    private final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);

    private void registerActivityLauncher() {
        // onCreate calls this before setContentView, while the activity is still being created,
        // which is when registerForActivityResult has to be called. The launcher opens the Play
        // Games achievements and leaderboard screens.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    private void handleResult(ActivityResult result) {
                        if (result.getResultCode() != 1 && result.getResultCode() != 2) {
                            result.getResultCode();
                        }
                    }
                });
    }

    ActivityResultLauncher activityLauncher;

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initMobileAds() {
        // getAndSet returns the previous value: the first call reads false, stores true and
        // continues, and every later call reads true and returns.
        if (mobileAdsInitialized.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                // No-op.
            }
        });
    }

    /**
     * Runs once the consent form has been dismissed or was not needed. Ads start only if the
     * consent state now allows ad requests, and the error argument is ignored.
     */
    private void onConsentInfoUpdated(FormError consentError) {
        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    private void requestConsentInfo() {
        // Reached from a successful consent-info update. The SDK shows the form only when it
        // decides one is required.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                this::onConsentInfoUpdated);
    }

    private static void onConsentRequestFailed(FormError consentError) {
        // No-op.
    }

    private void onSignInStatusResult(Task task) {
        // Signed in only if the task succeeded and its result is authenticated. A failed task or
        // an unauthenticated result clears the flag, and the menu is refreshed in both cases so
        // the game items match.
        if (task.isSuccessful() && ((AuthenticationResult) task.getResult()).isAuthenticated()) {
            signedIn = true;
            updateSignInMenu();
        } else {
            signedIn = false;
            updateSignInMenu();
        }
    }

    private void openAchievements() {
        // Returns without opening anything when signed out; the drawer item is also disabled in
        // that state by updateSignInMenu.
        if (!signedIn) {
            return;
        }

        PlayGames.getAchievementsClient(this).getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    public void launch(Intent intent) {
                        activityLauncher.launch(intent);
                    }

                    @Override
                    public void onSuccess(Intent intent) {
                        launch(intent);
                    }
                });
    }

    private void openLeaderboard() {
        if (!signedIn) {
            return;
        }

        // The leaderboard id is read from string resources.
        PlayGames.getLeaderboardsClient(this)
                .getLeaderboardIntent(getString(R.string.leaderboard_top_dictionary_testers))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    public void launch(Intent intent) {
                        activityLauncher.launch(intent);
                    }

                    @Override
                    public void onSuccess(Intent intent) {
                        launch(intent);
                    }
                });
    }

    /**
     * Maps a drawer menu id to its fragment. Ids outside the five screens, such as settings, leave
     * fragment null, so the current screen stays. replace swaps out whatever is in main_content
     * without adding a back-stack entry.
     */
    private void showScreen(int screenId) {
        TonePlaybackFragment fragment = null;

        if (screenId == R.id.action_code_table) {
            if (codeTableFragment == null) {
                codeTableFragment = new MorseTableFragment();
                codeTableFragment.setListener(this);
            }
            fragment = codeTableFragment;
        } else if (screenId == R.id.action_code_generate) {
            if (codeGenerateFragment == null) {
                codeGenerateFragment = new GenerateCodeFragment();
                codeGenerateFragment.setListener(this);
                codeGenerateFragment.setFileViewListener(this);
            }
            fragment = codeGenerateFragment;
        } else if (screenId == R.id.action_training) {
            if (trainingFragment == null) {
                trainingFragment = new TrainingFragment();
                trainingFragment.setListener(this);
            }
            fragment = trainingFragment;
        } else if (screenId == R.id.action_dictionary) {
            if (dictionaryFragment == null) {
                dictionaryFragment = new DictionaryFragment();
                dictionaryFragment.setListener(this);
            }
            fragment = dictionaryFragment;
        } else if (screenId == R.id.action_browser) {
            if (browserFragment == null) {
                browserFragment = new AudioBrowserFragment();
                browserFragment.setListener(this);
            }
            fragment = browserFragment;
        }
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content, fragment)
                    .commit();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Needs navigationView, so it must run after setupNavigationView. The sign-in result arrives
     * only after onStart has called setupInitialScreen.
     */
    private void updateSignInMenu() {
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.action_game_achievements).setEnabled(signedIn);
        menu.findItem(R.id.action_game_leaderboard).setEnabled(signedIn);
        menu.findItem(R.id.action_game_login).setVisible(!signedIn);
    }

    private void setupInitialScreen() {
        // The toolbar must exist first because the drawer toggle takes it. Both screen ids are set
        // equal so onDrawerClosed sees no pending change until the user picks an item.
        initToolbar();

        setupDrawer();
        setupNavigationView();

        selectedScreen = R.id.action_code_table;
        pendingScreen = R.id.action_code_table;
        showScreen(R.id.action_code_table);

    }


    private void initConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // On success the consent form is loaded and shown if needed. Failures go to a no-op
        // handler.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::requestConsentInfo,
                MainActivity::onConsentRequestFailed);

        // Checked right away, without waiting for the update, so consent from an earlier session
        // can start ads at once.
        if (consentInformation.canRequestAds()) {
            initMobileAds();
        }
    }

    private void refreshSignInStatus() {
        PlayGames.getGamesSignInClient(this)
                .isAuthenticated()
                .addOnCompleteListener(this::onSignInStatusResult);
    }

    private void signIn() {
        PlayGames.getGamesSignInClient(this)
                .signIn()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        onSignInStatusResult(task);
                    }
                });
    }


    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            // Acts on the menu item picked while the drawer was shown.
            @Override
            public void onDrawerClosed(View drawerView) {
                // Equal ids mean no new pick, for example the drawer was swiped shut or the
                // current screen was chosen again, so nothing happens.
                if (selectedScreen == pendingScreen) {
                    return;
                }

                // Items that open something instead of changing screen reset pendingScreen to
                // selectedScreen, keeping the current screen marked. Example: on the code table,
                // picking settings sets pending to settings; on close pending goes back to the
                // code table and SettingsActivity starts.
                if (pendingScreen == R.id.action_settings) {
                    pendingScreen = selectedScreen;
                    openSettings();
                } else if (pendingScreen == R.id.action_game_achievements) {
                    pendingScreen = selectedScreen;
                    openAchievements();
                } else if (pendingScreen == R.id.action_game_leaderboard) {
                    pendingScreen = selectedScreen;
                    openLeaderboard();
                } else if (pendingScreen == R.id.action_game_login) {
                    pendingScreen = selectedScreen;
                    signIn();
                } else {
                    selectedScreen = pendingScreen;
                    showScreen(selectedScreen);
                }
            }
        };

        drawerLayout.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
    }

    private void setupNavigationView() {
        navigationView = findViewById(R.id.navigation_panel);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        drawerLayout.closeDrawers();
                        // Only recorded here. onDrawerClosed acts on it. Returning true marks the item handled.
                        pendingScreen = menuItem.getItemId();
                        return true;
                    }
                });
    }

    @Override
    public void submitScore(String leaderboardId, int score) {
        // Score submission and achievement unlocks are skipped silently while signed out.
        if (!signedIn) {
            return;
        }
        PlayGames.getLeaderboardsClient(this).
                submitScore(leaderboardId, score);

    }

    @Override
    public void unlockAchievement(String achievementId) {
        if (!signedIn) {
            return;
        }
        PlayGames.getAchievementsClient(this)
                .unlock(achievementId);

    }

    @Override
    public boolean isSignedIn() {
        return signedIn;
    }
    @Override
    public void onViewRequested() {
        // Both ids are set so a later drawer close sees no pending difference and does not switch
        // away from the browser.
        pendingScreen = R.id.action_browser;
        selectedScreen = R.id.action_browser;
        showScreen(R.id.action_browser);
    }

    @Override
    public void onBackPressed() {
        // Order of back handling: close an open drawer, else pop the back stack when it has more
        // than one entry, else return to the code table, else finish. Example: on the dictionary
        // with the drawer shut, back shows the code table and a second back finishes the activity.
        if (drawerLayout != null &&
                drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else if (selectedScreen != R.id.action_code_table) {
            selectedScreen = R.id.action_code_table;
            pendingScreen = R.id.action_code_table;
            showScreen(selectedScreen);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before onStart, where the first Play Games client call is made.
        PlayGamesSdk.initialize(this);
        FirebaseAnalytics.getInstance(this);
        registerActivityLauncher();
        setContentView(R.layout.activity_main);
        firstStart = true;
        initConsent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The views are built here rather than in onCreate, and the flag keeps them from being
        // rebuilt on later starts.
        if (firstStart) {
            firstStart = false;
            setupInitialScreen();
        }

        // Runs on each start, so a sign-in change made while the activity was stopped is picked up
        // when it returns.
        refreshSignInStatus();
    }
}
