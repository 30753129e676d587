/*
 * Declares the seventeen callbacks that GamesCallbacksStub calls while decoding incoming
 * transactions, and each method is called from exactly one transaction code. Because it extends
 * IInterface, an implementation must also supply asBinder.
 */
package games.callback;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.Contents;

public interface GamesCallbacks extends IInterface {

    void onGamesDataLoaded(DataHolder data);

    void onDataHolderReceived(DataHolder data);

    /**
     * Receives the holder, the string and three Contents in the order code 12017 reads them from
     * the parcel.
     */
    void onDriveContentsBatchReceived(DataHolder data, String s, Contents c1, Contents c2, Contents c3);

    void onDriveDataLoaded(DataHolder data);

    void onLeaderboardsLoaded(DataHolder data);

    void onStatusMessage(int status, String message);

    void onAchievementsLoaded(DataHolder data);

    void onStatusWithString(Status status, String message);

    void onScoresLoaded(DataHolder data);

    void onPlayersLoaded(DataHolder data);

    /**
     * For code 5005, the first holder read arrives as err and the second as data.
     */
    void onTwoDataHoldersLoaded(DataHolder err, DataHolder data);

    void onContentsLoaded(DataHolder data, Contents contents);

    void onIntStringResult(int status, String message);

    void onGamesListLoaded(DataHolder data);

    void onEventsLoaded(DataHolder data);

    void onInvitationsLoaded(DataHolder data);

    void onReady();
}
