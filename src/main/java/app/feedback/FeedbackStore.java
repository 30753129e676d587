package app.feedback;

import android.content.Context;

import com.evlanor.tool.morsegen.R;

import app.morse.AppUtils;

/**
 * Keeps the games progress in AppUtils.getPrefs: the listening sessions passed, the dictionary
 * score, the achievements already unlocked and whether the dictionary screen shows its score.
 * Reaching a milestone names an achievement, one table for sessions and one for the score.
 */
public abstract class FeedbackStore {

    private static final int[] MILESTONES = { 1, 10, 50, 100 };
    private static final int[] SESSION_ACHIEVEMENTS = {
            R.string.achievement_listening_1, R.string.achievement_listening_10,
            R.string.achievement_listening_50, R.string.achievement_listening_100 };
    private static final int[] SCORE_ACHIEVEMENTS = {
            R.string.achievement_dictionary_1, R.string.achievement_dictionary_10,
            R.string.achievement_dictionary_50, R.string.achievement_dictionary_100 };

    public static int getSessionCount(Context context) {
        return AppUtils.getPrefs(context).getInt("listening_session_count", 0);
    }

    public static void setSessionCount(Context context, int count) {
        AppUtils.getPrefs(context).edit().putInt("listening_session_count", count).apply();
    }

    /**
     * The achievement id for a listening-session milestone, else null.
     */
    public static String getSessionAchievementId(Context context, int count) {
        return milestone(context, SESSION_ACHIEVEMENTS, count);
    }

    /**
     * The achievement id for a dictionary score milestone, else null.
     */
    public static String getScoreAchievementId(Context context, int score) {
        return milestone(context, SCORE_ACHIEVEMENTS, score);
    }

    public static boolean isAchievementUnlocked(Context context, String achievementId) {
        return AppUtils.getPrefs(context).getBoolean("achievement_unlocked_" + achievementId, false);
    }

    public static void markAchievementUnlocked(Context context, String achievementId) {
        AppUtils.getPrefs(context).edit().putBoolean("achievement_unlocked_" + achievementId, true).apply();
    }

    public static boolean isShowDictionaryTestCount(Context context) {
        return AppUtils.getPrefs(context).getBoolean("show_dictionary_test_count", true);
    }

    public static void setShowDictionaryTestCount(Context context, boolean show) {
        AppUtils.getPrefs(context).edit().putBoolean("show_dictionary_test_count", show).apply();
    }

    public static int getScore(Context context) {
        return AppUtils.getPrefs(context).getInt("dictionary_score", 0);
    }

    public static void saveScore(Context context, int score) {
        AppUtils.getPrefs(context).edit().putInt("dictionary_score", score).apply();
    }

    private static String milestone(Context context, int[] achievements, int value) {
        for (int i = 0; i < MILESTONES.length; i++) {
            if (MILESTONES[i] == value) {
                return context.getString(achievements[i]);
            }
        }
        return null;
    }
}
