// Stand-in for Play Games Services v2 LeaderboardsClient.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Submits scores and shows leaderboards. */
public interface LeaderboardsClient {

    Task<Intent> getLeaderboardIntent(String leaderboardId);

    void submitScore(String leaderboardId, long score);
}
