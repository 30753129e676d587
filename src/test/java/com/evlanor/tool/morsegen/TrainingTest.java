/*
 * Drives the training screen of MainActivity under Robolectric, using Screens to start the app,
 * switch screens and let queued work run. setUp maps each MorseTable label to its code, so play()
 * can answer right or wrong by comparing an option's code with the shown question. Process-wide
 * records of games, ads and analytics are cleared before each test, so counts and unlocks start at
 * zero. The tests cover a scored session, saved choices, how many options a pool yields, the
 * listening mode with its milestone, and the interstitial shown on a tenth finish.
 */
package com.evlanor.tool.morsegen;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.feedback.FeedbackStore;
import app.morse.AppUtils;
import app.morse.MorseItem;
import app.morse.MorseTable;
import app.morse.TonePlaybackFragment;
import tone.TonePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * play() uses an option's place among the shown labels as its index into this array, so the
     * shown buttons are expected to be the first ones in this order.
     */
    private static final int[] OPTIONS = { R.id.option_one_btn, R.id.option_two_btn,
            R.id.option_three_btn, R.id.option_four_btn, R.id.option_five_btn, R.id.option_six_btn,
            R.id.option_seven_btn, R.id.option_eight_btn, R.id.option_nine_btn };
    /**
     * Label to Morse code, filled once per test; a label seen twice keeps its last code.
     */
    private final Map<String, String> morse = new HashMap<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        // These records are static and outlive a test, so they are zeroed before the activity
        // starts.
        PlayGames.reset();
        InterstitialAd.resetShownCount();
        FirebaseAnalytics.resetLoggedEvents();
        for (Object item : new MorseTable().buildAll()) {
            morse.put(((MorseItem) item).text, ((MorseItem) item).morse);
        }
        activity = Screens.start();
    }

    private void training() {
        Screens.pick(activity, R.id.action_training);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, so the next read sees the updated screen.
        Screens.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown option labels, in button order. */
    private List<String> options() {
        List<String> shown = new ArrayList<>();
        for (int id : OPTIONS) {
            if (activity.findViewById(id).isShown()) {
                shown.add(text(id));
            }
        }
        return shown;
    }

    /** Answers a session of ten, the first rightCount right: taps an option by its Morse. */
    private void play(int rightCount) {
        for (int i = 0; i < 10; i++) {
            // Read before each tap, so the counter is checked to move by one per answer.
            assertEquals((i + 1) + " / 10", text(R.id.title_banner));
            boolean right = i < rightCount;
            // For a right answer this takes the first option whose code is the question, for a
            // wrong one the first whose code differs; get() throws and fails the test if none
            // fits.
            String label = options().stream()
                    .filter(o -> morse.get(o).equals(text(R.id.question)) == right).findFirst().get();
            click(OPTIONS[options().indexOf(label)]);
        }
    }

    @Test
    public void normalSessionEndsOnTheScorePanel() {
        training();
        click(R.id.normal_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.question).getVisibility());
        // Seven right of ten gives the 70 % checked below.
        play(7);

        assertTrue(activity.findViewById(R.id.score_panel).isShown());
        assertEquals("70 %", text(R.id.title_banner));
        ViewGroup rows = activity.findViewById(R.id.score_list);
        assertEquals(10, rows.getChildCount());
        // Each row holds label, expected code and given answer; rows follow question order, so
        // only the first seven expected and given codes match.
        for (int i = 0; i < 10; i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            String expected = ((TextView) row.getChildAt(1)).getText().toString();
            assertEquals(morse.get(((TextView) row.getChildAt(0)).getText().toString()), expected);
            assertEquals(i < 7, expected.equals(((TextView) row.getChildAt(2)).getText().toString()));
        }
        // Index 0 is the first event logged since the reset in setUp.
        Map.Entry<String, Bundle> event = FirebaseAnalytics.getLoggedEvents().get(0);
        assertEquals("training_test", event.getKey());
        assertEquals(70, event.getValue().getInt("train_result"));

        // Retry starts a fresh session at 1 / 10 on the exam panel; exit goes back to the main
        // panel.
        click(R.id.retry_btn);
        assertEquals("1 / 10", text(R.id.title_banner));
        assertTrue(activity.findViewById(R.id.exam_panel).isShown());
        click(R.id.exit_btn);
        assertTrue(activity.findViewById(R.id.main_panel).isShown());
    }

    @Test
    public void noTypeShowsASnackbarAndChoicesAreKeptAcrossVisits() {
        training();
        // Unchecking letters leaves no type selected, so starting shows the snackbar and the main
        // panel stays.
        click(R.id.question_type_letter);
        click(R.id.normal_btn);
        assertEquals(activity.getString(R.string.toast_no_question_type_selected), text(R.id.snackbar_text));
        assertTrue(activity.findViewById(R.id.main_panel).isShown());

        click(R.id.questions_20);
        click(R.id.question_type_number);
        // Leaving pauses the screen, which saves the choices for the next start of the app.
        Screens.pick(activity, R.id.action_dictionary);
        activity = Screens.start();
        training();
        int[] ids = { R.id.questions_20, R.id.question_type_letter, R.id.question_type_number,
                R.id.question_type_symbol };
        // Even indexes must be checked: questions_20 and numbers on, letters and symbols off, as
        // set before leaving.
        for (int i = 0; i < 4; i++) {
            assertEquals(i % 2 == 0, ((CompoundButton) activity.findViewById(ids[i])).isChecked());
        }
        click(R.id.normal_btn);
        // The kept question count sets the session length.
        assertEquals("1 / 20", text(R.id.title_banner));
    }

    @Test
    public void optionCountFollowsThePoolSize() throws Exception {
        training();
        // Letters off and numbers on leave the ten digits as the pool.
        click(R.id.question_type_letter);
        click(R.id.question_type_number);
        // Reflection reaches the player of the fragment in main_content and swaps its table, so
        // buildFiltered can return a smaller pool.
        Field players = TonePlaybackFragment.class.getDeclaredField("tonePlayer");
        Field table = TonePlayer.class.getDeclaredField("table");
        players.setAccessible(true);
        table.setAccessible(true);
        Object player = players.get(activity.getSupportFragmentManager().findFragmentById(R.id.main_content));
        // The ten digits give nine options; smaller pools are cut from the table.
        for (int pool : new int[] { 10, 7, 6 }) {
            if (pool < 10) {
                // The replaced table stays set, and each later round installs a new cut, first 7
                // and then 6 items.
                table.set(player, new MorseTable() {
                    @Override
                    public ArrayList buildFiltered(int mode) {
                        return new ArrayList(super.buildFiltered(mode).subList(0, pool));
                    }
                });
            }
            click(R.id.normal_btn);
            List<String> shown = options();
            // Pool 10 yields 9 options, 7 yields 6, and 6 yields 3.
            assertEquals(pool > 9 ? 9 : pool > 6 ? 6 : 3, shown.size());
            assertEquals(shown.size(), new HashSet<>(shown).size());
            assertTrue(shown.stream().allMatch(o -> Character.isDigit(o.charAt(0))));
            assertTrue(shown.stream().anyMatch(o -> morse.get(o).equals(text(R.id.question))));
            // Exit before the next round, so the start button builds questions from the new table.
            click(R.id.exit_btn);
        }
    }

    @Test
    public void listeningSessionPlaysTheAnswerAndUnlocksItsMilestoneOnce() throws Exception {
        training();
        AtomicInteger bytes = Screens.audioBytes();
        click(R.id.listening_btn);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.question).getVisibility());
        // Moves the main looper clock 250 ms so delayed playback can start before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Screens.await(() -> bytes.get() > 0);
        int played = bytes.get();
        // The replay button must write more audio than the first play.
        click(R.id.play_sound_btn);
        Screens.await(() -> bytes.get() > played);
        // Signed out, even a full score counts for nothing.
        play(10);
        assertEquals(0, FeedbackStore.getSessionCount(activity));

        Screens.pick(activity, R.id.action_game_login);
        click(R.id.retry_btn);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.question).getVisibility());
        // A 70 % session leaves the count at 0, while the 80 % session below raises it to 1 and
        // unlocks the first listening achievement.
        play(7);
        assertEquals(0, FeedbackStore.getSessionCount(activity));
        click(R.id.retry_btn);
        play(8);
        assertEquals(1, FeedbackStore.getSessionCount(activity));
        List<String> unlocked = List.of(activity.getString(R.string.achievement_listening_1));
        assertEquals(unlocked, PlayGames.getUnlockedAchievements());

        // Back at the same milestone, the achievement is not unlocked again.
        FeedbackStore.setSessionCount(activity, 0);
        Screens.pick(activity, R.id.action_dictionary);
        training();
        click(R.id.listening_btn);
        play(8);
        // The count is raised again, yet the unlock list still holds the one id.
        assertEquals(1, FeedbackStore.getSessionCount(activity));
        assertEquals(unlocked, PlayGames.getUnlockedAchievements());
    }

    @Test
    public void theTenthFinishShowsAnInterstitial() {
        // Two finishes from 8 reach 10: the first, at 0 %, shows no ad; the second shows one and
        // sets the count back to 0.
        AppUtils.setTrainCompleteCount(activity, 8);
        training();
        click(R.id.normal_btn);
        play(0);
        assertEquals(0, InterstitialAd.getShownCount());
        assertEquals("0 %", text(R.id.title_banner));
        click(R.id.retry_btn);
        play(10);
        assertEquals(1, InterstitialAd.getShownCount());
        assertEquals("100 %", text(R.id.title_banner));
        assertEquals(0, AppUtils.getTrainCompleteCount(activity));
    }
}
