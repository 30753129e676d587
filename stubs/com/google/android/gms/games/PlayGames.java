// Stand-in for Play Games Services v2 PlayGames. Nothing is sent anywhere: sign-in succeeds
// unless a test refuses it, and unlocked achievements and submitted scores are kept in this
// process.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Hands out the games clients; their state is shared by the whole process. */
public final class PlayGames {

    private static final String ACTION_VIEW_ACHIEVEMENTS =
            "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    private static final String ACTION_VIEW_LEADERBOARD =
            "com.google.android.gms.games.VIEW_LEADERBOARD";
    private static final String EXTRA_LEADERBOARD_ID =
            "com.google.android.gms.games.LEADERBOARD_ID";

    private static boolean signedIn;
    private static boolean signInRefused;
    private static final List<String> unlockedAchievements = new ArrayList<>();
    private static final List<Map.Entry<String, Long>> submittedScores = new ArrayList<>();

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new SignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new Achievements();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new Leaderboards();
    }

    /** For tests: whether the player is signed in. */
    public static synchronized boolean isSignedIn() {
        return signedIn;
    }

    /** For tests: the unlocked achievement ids, in unlock order. */
    public static synchronized List<String> getUnlockedAchievements() {
        return Collections.unmodifiableList(new ArrayList<>(unlockedAchievements));
    }

    /** For tests: the submitted scores as (leaderboard id, score), in submit order. */
    public static synchronized List<Map.Entry<String, Long>> getSubmittedScores() {
        return Collections.unmodifiableList(new ArrayList<>(submittedScores));
    }

    /** For tests: the player cancels every sign-in until reset. */
    public static synchronized void refuseSignIn() {
        signInRefused = true;
    }

    /** For tests: allows sign-in again, signs out and forgets unlocked achievements and submitted scores. */
    public static synchronized void reset() {
        signedIn = false;
        signInRefused = false;
        unlockedAchievements.clear();
        submittedScores.clear();
    }

    private static final class SignInClient implements GamesSignInClient {

        @Override
        public Task<AuthenticationResult> isAuthenticated() {
            return Tasks.forResult(new AuthenticationResult(isSignedIn()));
        }

        @Override
        public Task<AuthenticationResult> signIn() {
            synchronized (PlayGames.class) {
                signedIn = !signInRefused;
                return Tasks.forResult(new AuthenticationResult(signedIn));
            }
        }
    }

    private static final class Achievements implements AchievementsClient {

        @Override
        public Task<Intent> getAchievementsIntent() {
            return Tasks.forResult(new Intent(ACTION_VIEW_ACHIEVEMENTS));
        }

        @Override
        public void unlock(String id) {
            synchronized (PlayGames.class) {
                unlockedAchievements.add(id);
            }
        }
    }

    private static final class Leaderboards implements LeaderboardsClient {

        @Override
        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            Intent intent = new Intent(ACTION_VIEW_LEADERBOARD);
            intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            return Tasks.forResult(intent);
        }

        @Override
        public void submitScore(String leaderboardId, long score) {
            synchronized (PlayGames.class) {
                submittedScores.add(Map.entry(leaderboardId, score));
            }
        }
    }
}
