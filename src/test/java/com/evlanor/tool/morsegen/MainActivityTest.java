/*
 * Robolectric tests of MainActivity's navigation: the first screen, what each drawer item shows,
 * how back steps out, and how Play Games sign-in gates the games menu items and the unlock and
 * score calls. PlayGames keeps static sign-in state and records unlocks and scores, so setUp
 * resets it before each test. shown reads the fragment in the main content container, and
 * assertMenu checks the three items that depend on sign-in together. Screens supplies start, pick,
 * slide and idle, which run the main looper so fragment changes and drawer moves finish before
 * each check.
 */
package com.evlanor.tool.morsegen;

import android.content.Intent;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.games.PlayGames;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.morse.AudioBrowserFragment;
import app.morse.DictionaryFragment;
import app.morse.MorseTableFragment;
import app.morse.TrainingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clears the static sign-in state and the recorded calls so that no test sees another's.
     */
    @Before
    public void setUp() {
        PlayGames.reset();
    }

    /**
     * The fragment currently in the main content container, which each screen swap replaces.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Whether achievements and leaderboard are enabled and login is hidden, all three agreeing. */
    private static void assertMenu(MainActivity activity, boolean signedIn) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_panel)).getMenu();
        assertEquals(signedIn, menu.findItem(R.id.action_game_achievements).isEnabled());
        assertEquals(signedIn, menu.findItem(R.id.action_game_leaderboard).isEnabled());
        assertEquals(!signedIn, menu.findItem(R.id.action_game_login).isVisible());
    }

    @Test
    public void startShowsTheTableWithTheMenuSignedOut() {
        MainActivity activity = Screens.start();

        assertTrue(shown(activity) instanceof MorseTableFragment);
        assertEquals("Morse Code Table", activity.getSupportActionBar().getTitle().toString());
        assertMenu(activity, false);
    }

    @Test
    public void eachDrawerPickShowsItsScreen() {
        MainActivity activity = Screens.start();

        Screens.pick(activity, R.id.action_code_generate);
        assertTrue(shown(activity) instanceof GenerateCodeFragment);
        Screens.pick(activity, R.id.action_training);
        assertTrue(shown(activity) instanceof TrainingFragment);
        Screens.pick(activity, R.id.action_dictionary);
        assertTrue(shown(activity) instanceof DictionaryFragment);
        Screens.pick(activity, R.id.action_browser);
        assertTrue(shown(activity) instanceof AudioBrowserFragment);
        Screens.pick(activity, R.id.action_code_table);
        assertTrue(shown(activity) instanceof MorseTableFragment);

        // Settings is another activity; the shown screen stays.
        Screens.pick(activity, R.id.action_settings);
        // Settings is started as an activity, seen through the next started intent, rather than
        // swapped in as a fragment.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(activity) instanceof MorseTableFragment);
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheTableThenFinishes() {
        MainActivity activity = Screens.start();
        Screens.pick(activity, R.id.action_training);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);

        // With the drawer open, back only closes it; slide runs the close, and the training screen
        // stays.
        activity.onBackPressed();
        Screens.slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shown(activity) instanceof TrainingFragment);

        activity.onBackPressed();
        // idle runs the fragment change: back from another screen returns to the table rather than
        // finishing.
        Screens.idle();
        assertTrue(shown(activity) instanceof MorseTableFragment);
        assertFalse(activity.isFinishing());

        // From the table, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInEnablesTheGamesItemsAndTheirScreens() {
        MainActivity activity = Screens.start();
        // A refused sign-in leaves the menu in its signed-out state.
        PlayGames.refuseSignIn();
        Screens.pick(activity, R.id.action_game_login);
        assertMenu(activity, false);

        PlayGames.reset();
        Screens.pick(activity, R.id.action_game_login);
        assertMenu(activity, true);

        Screens.pick(activity, R.id.action_game_achievements);
        // Both games screens are started for a result; the test checks their intent actions and
        // the leaderboard id extra.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Screens.pick(activity, R.id.action_game_leaderboard);
        Intent leaderboard = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", leaderboard.getAction());
        assertEquals(activity.getString(R.string.leaderboard_top_dictionary_testers),
                leaderboard.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        // A later start reads the sign-in state.
        assertMenu(Screens.start(), true);
    }

    @Test
    public void unlocksAndScoresReachPlayGamesOnlyWhenSignedIn() {
        MainActivity activity = Screens.start();
        // Unlocks and scores made while signed out are dropped, not queued: after the later
        // sign-in only "second" shows.
        activity.unlockAchievement("first");
        activity.submitScore("board", 3);
        assertEquals(List.of(), PlayGames.getUnlockedAchievements());
        assertEquals(List.of(), PlayGames.getSubmittedScores());

        Screens.pick(activity, R.id.action_game_login);
        activity.unlockAchievement("second");
        activity.submitScore("board", 4);
        assertEquals(List.of("second"), PlayGames.getUnlockedAchievements());
        // The score is passed on as a long, hence 4L.
        assertEquals(List.of(Map.entry("board", 4L)), PlayGames.getSubmittedScores());
    }
}
