/*
 * Exercises the word puzzle screen through MainActivity, with the recorded Play Games and
 * Analytics state cleared before each test. Puzzles are solved by searching the bundled word list
 * for a word that fits the question's mask and whose masked letters are among the candidates, then
 * tapping those letters. The tests check slots, done and delete visibility, score, achievements,
 * leaderboard submissions, logged events and what playback shows. The last test calls the
 * WordPuzzle rules directly.
 */
package com.evlanor.tool.morsegen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.games.PlayGames;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import app.feedback.FeedbackStore;
import app.morse.AppUtils;
import app.morse.MorseTable;
import app.morse.WordPuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // Both calls clear what earlier tests recorded, so unlocks, scores and events start empty.
        PlayGames.reset();
        FirebaseAnalytics.resetLoggedEvents();
        activity = Screens.start();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private List<TextView> candidates() {
        List<TextView> all = new ArrayList<>();
        // The candidates are split over two panels; they are gathered in panel order, then child
        // order.
        for (int panel : new int[] { R.id.candidate_panel_one, R.id.candidate_panel_two }) {
            ViewGroup candidates = activity.findViewById(panel);
            for (int i = 0; i < candidates.getChildCount(); i++) {
                all.add((TextView) candidates.getChildAt(i));
            }
        }
        return all;
    }

    private void tap(char letter) {
        // Taps the first candidate whose text starts with the letter. If none does, get throws
        // NoSuchElementException.
        candidates().stream().filter(c -> c.getText().charAt(0) == letter).findFirst().get().performClick();
    }

    private void delete(int times) {
        for (int i = 0; i < times; i++) {
            // Each click removes one slot letter, as the checks in
            // wrongFillsAndDeleteKeepDoneHidden show.
            activity.findViewById(R.id.delete).performClick();
        }
    }

    private String slots() {
        // Empty slots add nothing, so a half-filled puzzle gives a shorter string.
        return text(R.id.answer_1) + text(R.id.answer_2) + text(R.id.answer_3);
    }

    /** Fills the masks with the letters of a listed word that fits them and the candidates. */
    private String solve() throws Exception {
        String question = text(R.id.question);
        String letters = candidates().stream().map(c -> c.getText().toString())
                .collect(Collectors.joining());
        try (BufferedReader words = new BufferedReader(new InputStreamReader(
                activity.getResources().openRawResource(R.raw.words)))) {
            for (String word; (word = words.readLine()) != null; ) {
                // Each "?" becomes the regex "." so, for example, the question "c?t" matches
                // "cat".
                if (!word.matches(question.replace("?", "."))) {
                    continue;
                }
                String answer = "";
                for (int i = 0; i < word.length(); i++) {
                    // Only letters at masked positions are kept: "cat" against "c??" gives "at".
                    answer += question.charAt(i) == '?' ? word.substring(i, i + 1) : "";
                }
                // This only checks that each letter occurs among the candidates, not how many
                // times. A word can pass here and still not be accepted, so done is checked next
                // and the three slots are cleared before the next word is tried.
                if (answer.chars().allMatch(c -> letters.indexOf(c) >= 0)) {
                    answer.chars().forEach(c -> tap((char) c));
                    if (visible(R.id.done)) {
                        return answer;
                    }
                    delete(3);
                }
            }
        }
        // Reached only when no listed word both fits the mask and is accepted.
        throw new AssertionError("no word fits " + question);
    }

    @Test
    public void solvingAPuzzleRaisesTheScoreAndBringsANewOne() throws Exception {
        // Signing in first matters, because signed out a solved puzzle adds no score.
        Screens.pick(activity, R.id.action_game_login);
        Screens.pick(activity, R.id.action_dictionary);
        String question = text(R.id.question);
        // The difference in length counts the "?" marks, which must be three.
        assertEquals(3, question.length() - question.replace("?", "").length());

        String answer = solve();
        assertEquals(answer, slots());
        activity.findViewById(R.id.done).performClick();
        // The score goes from 0 to 1, and 1 is the first milestone, so achievement_dictionary_1 is
        // unlocked.
        assertEquals("1", text(R.id.dictionary_count));
        assertEquals(List.of(activity.getString(R.string.achievement_dictionary_1)),
                PlayGames.getUnlockedAchievements());
        Map.Entry<String, Bundle> event = FirebaseAnalytics.getLoggedEvents().get(0);
        assertEquals("dictionary_test", event.getKey());
        // The event records the length of the question that was solved.
        assertEquals(question.length(), event.getValue().getInt("question_len"));
        // Done brings a new question with empty slots and hides both done and delete.
        assertNotEquals(question, text(R.id.question));
        assertEquals("", slots());
        assertTrue(!visible(R.id.done) && !visible(R.id.delete));
    }

    @Test
    public void wrongFillsAndDeleteKeepDoneHidden() throws Exception {
        // This is set before the screen opens, so the count view is GONE rather than blank.
        FeedbackStore.setShowDictionaryTestCount(activity, false);
        Screens.pick(activity, R.id.action_dictionary);
        assertEquals(View.GONE, activity.findViewById(R.id.dictionary_count).getVisibility());
        String answer = solve();
        char last = answer.charAt(2);
        // A fourth tap overwrites the last slot.
        tap(candidates().stream().filter(c -> c.getText().charAt(0) != last).findFirst().get()
                .getText().charAt(0));
        // A wrong third letter leaves done hidden.
        assertNotEquals(answer, slots());
        assertFalse(visible(R.id.done));
        // Putting the right letter back into the third slot shows done again.
        tap(last);
        assertTrue(visible(R.id.done));
        // Delete removes the last letter. Done hides, while delete stays visible as long as any
        // slot holds a letter.
        delete(1);
        assertEquals(answer.substring(0, 2), slots());
        assertTrue(!visible(R.id.done) && visible(R.id.delete));
        delete(2);
        assertEquals("", slots());
        assertFalse(visible(R.id.delete));

        // Signed out, a solved puzzle scores nothing.
        solve();
        activity.findViewById(R.id.done).performClick();
        // Exactly one event is logged, from this done click, so the event is sent even while
        // signed out.
        assertEquals(1, FirebaseAnalytics.getLoggedEvents().size());
        tap(candidates().get(0).getText().charAt(0));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Menu item id 2 is looked up in the toolbar menu and clicked; the check below shows it
        // empties the slots.
        assertTrue(shadowOf(activity).clickMenuItem(toolbar.getMenu().findItem(2).getItemId()));
        assertEquals("", slots());
        Screens.pick(activity, R.id.action_code_table);
        // Even after leaving the screen, the stored score is still 0.
        assertEquals(0, FeedbackStore.getScore(activity));
        assertTrue(PlayGames.getUnlockedAchievements().isEmpty());
    }

    @Test
    public void milestoneUnlocksOnceAndTheLeaderboardHearsOnlyARise() throws Exception {
        Screens.pick(activity, R.id.action_game_login);
        // Starting from 9, the next solve reaches the milestone of 10.
        FeedbackStore.saveScore(activity, 9);
        Screens.pick(activity, R.id.action_dictionary);
        Screens.pick(activity, R.id.action_code_table);
        // Opening and leaving the screen without a change in score submits nothing.
        assertTrue(PlayGames.getSubmittedScores().isEmpty());

        Screens.pick(activity, R.id.action_dictionary);
        solve();
        activity.findViewById(R.id.done).performClick();
        assertEquals("10", text(R.id.dictionary_count));
        Screens.pick(activity, R.id.action_code_table);
        // After a rise from 9 to 10 and leaving the screen, exactly one submission is recorded: 10
        // to the top dictionary testers leaderboard.
        assertEquals(List.of(Map.entry(activity.getString(R.string.leaderboard_top_dictionary_testers), 10L)),
                PlayGames.getSubmittedScores());
        assertEquals(10, FeedbackStore.getScore(activity));

        // Reaching 10 a second time leaves the unlock list at one entry, so the achievement is not
        // unlocked again.
        FeedbackStore.saveScore(activity, 9);
        Screens.pick(activity, R.id.action_dictionary);
        solve();
        activity.findViewById(R.id.done).performClick();
        assertEquals(List.of(activity.getString(R.string.achievement_dictionary_10)),
                PlayGames.getUnlockedAchievements());
    }

    @Test
    public void playShowsEachCodeButMasksAndStopsOnASecondTap() throws Exception {
        Screens.pick(activity, R.id.action_dictionary);
        String question = text(R.id.question);
        List<String> expected = new ArrayList<>();
        MorseTable table = new MorseTable();
        for (char c : question.toCharArray()) {
            // Shown letters display their dot/dash string, masked ones "?", and an empty text
            // follows when playback ends.
            expected.add(c == '?' ? "?" : AppUtils.toMorseString(table.getCode(c)));
        }
        expected.add("");
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.code_info)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        activity.findViewById(R.id.play).performClick();
        // The view changes from a playback thread, so the test waits until every expected text has
        // arrived.
        Screens.await(() -> shown.size() == expected.size());
        assertEquals(expected, shown);

        // The worker holds in its first write while play is tapped again.
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        // The listener runs on every audio write. The first one releases the writing latch, then
        // the worker waits until the stopped latch is released.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            writing.countDown();
            try {
                stopped.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        shown.clear();
        activity.findViewById(R.id.play).performClick();
        Screens.await(() -> writing.getCount() == 0);
        // The second tap is made while the worker sits in its first write. Only then is the worker
        // released, so it sees the stop.
        activity.findViewById(R.id.play).performClick();
        stopped.countDown();
        Screens.await(() -> shown.size() == 2);
        // Only the first character's code appears before the display is cleared.
        assertEquals(List.of(expected.get(0), ""), shown);
    }

    @Test
    public void maskAndCandidateRules() {
        // Twenty runs, because masks and candidates are chosen at random.
        for (int i = 0; i < 20; i++) {
            String mask = WordPuzzle.maskRandomChars("banana", 3);
            assertEquals(3, mask.length() - mask.replace("?", "").length());
            assertTrue("banana".matches(mask.replace("?", ".")));
            String candidates = WordPuzzle.fillMaskedRandom("banana", mask, 8);
            assertTrue(candidates.matches("[a-z]{8}"));
            for (char c : "abn".toCharArray()) {
                // For each letter, the count in the word minus the count still visible in the mask
                // gives how many copies are hidden. For example, with two of banana's three a's
                // masked, the candidates must hold at least two a's.
                long masked = "banana".chars().filter(x -> x == c).count()
                        - mask.chars().filter(x -> x == c).count();
                assertTrue(candidates.chars().filter(x -> x == c).count() >= masked);
            }
        }
        // A word shorter than the mask count is masked completely.
        assertEquals("??", WordPuzzle.maskRandomChars("ab", 3));
        // Letters outside ASCII are masked the same way.
        assertEquals("??", WordPuzzle.maskRandomChars("éé", 3));
        // An empty word gives null.
        assertNull(WordPuzzle.maskRandomChars("", 3));
    }
}
