package feedback;

/**
 * What the screens ask of the games account: MainActivity implements it.
 */
public interface FeedbackManager {

    void submitScore(String leaderboardId, int score);

    void unlockAchievement(String achievementId);

    boolean isSignedIn();
}
