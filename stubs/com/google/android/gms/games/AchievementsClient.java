// Stand-in for Play Games Services v2 AchievementsClient.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Unlocks and shows achievements. */
public interface AchievementsClient {

    Task<Intent> getAchievementsIntent();

    void unlock(String id);
}
