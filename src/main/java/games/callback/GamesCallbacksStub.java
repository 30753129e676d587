/*
 * Turns incoming binder transactions for the games callback interface into calls on the
 * GamesCallbacks methods, which a concrete subclass implements. dispatchTransaction switches on
 * the transaction code, reads that code's arguments from the input parcel in the order they were
 * written, calls enforceNoDataAvail, and then either calls one callback or drops the values.
 * Seventeen codes reach a callback, one per interface method, and the rest are read and ignored.
 * Every recognized code ends by writing a no-exception reply and returning true, while an unknown
 * code returns false with nothing written to the reply.
 */
package games.callback;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.internal.player.zze;
import com.google.android.gms.games.multiplayer.realtime.zzb;
import com.google.android.gms.games.video.VideoCapabilities;

import ipc.BinderStub;
import ipc.ParcelHelper;

/**
 * Abstract because the callback bodies are left to subclasses. This class owns only the decoding,
 * and the final dispatch method stops subclasses from changing how parcels are read.
 */
public abstract class GamesCallbacksStub extends BinderStub implements GamesCallbacks {

    public GamesCallbacksStub() {
        // Hands BinderStub the interface descriptor string that names the binder interface this
        // stub serves.
        super("com.google.android.gms.games.internal.IGamesCallbacks");
    }

    // Unmarshals the arguments of each callback code; codes without a handler are read and discarded.
    @Override
    protected final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        // Parcel reads are sequential, so each case must read exactly the types, in exactly the
        // order, that were written; reading one argument out of order would shift every later
        // value. Even arguments nobody uses are read, so that the parcel position sits past the
        // last argument before enforceNoDataAvail is called.
        switch (code) {
            case 5001:
                // Uses the same int-then-string layout as 5003, but the values are dropped and no
                // callback runs.
                in.readInt();
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5002: {
                // The cast DataHolder from ParcelHelper.createParcelable goes to onScoresLoaded
                // with no further checks, so the callback sees exactly what the helper produced.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onScoresLoaded(holder);
                break;
            }
            case 5003: {
                // For example, a 5003 parcel holding the int 3 followed by a string reaches
                // onStatusMessage(3, thatString). The reply then gets writeNoException and the
                // method returns true.
                int status = in.readInt();
                String message = in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                onStatusMessage(status, message);
                break;
            }
            case 5004: {
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onLeaderboardsLoaded(holder);
                break;
            }
            case 5005: {
                // Order matters here: the first holder read becomes the err argument of
                // onTwoDataHoldersLoaded and the second becomes data, so swapping these two reads
                // would swap the arguments.
                DataHolder first = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                DataHolder second = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onTwoDataHoldersLoaded(first, second);
                break;
            }
            case 5006: {
                // Codes 5004, 5006, 5007 and 5008 share this single-holder layout and differ only
                // in which callback receives the holder.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onAchievementsLoaded(holder);
                break;
            }
            case 5007: {
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onPlayersLoaded(holder);
                break;
            }
            case 5008: {
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onGamesDataLoaded(holder);
                break;
            }
            case 5009:
                // Codes 5009 through 5011 each carry one DataHolder, which is read only to consume
                // it.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5010:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5011:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;

            case 5016:
                // This is the only case with no reads and no enforceNoDataAvail call, so onReady
                // runs whatever the parcel carries.
                onReady();
                break;

            case 5017:
                // Codes 5017 through 5019 each carry one DataHolder and are dropped after reading.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5018:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5019:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5020:
                // Reads an int and a string like 5003, but discards both.
                in.readInt();
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5021:
                // Codes 5021 through 5025 each read one DataHolder and drop it.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5022:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5023:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5024:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5025:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5026:
                // Codes 5026 through 5031 carry a DataHolder followed by a string array. The array
                // is read with createStringArray only to move past it, so the holder must be read
                // first.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                in.createStringArray();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5027:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                in.createStringArray();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5028:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                in.createStringArray();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5029:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                in.createStringArray();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5030:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                in.createStringArray();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5031:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                in.createStringArray();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5032:
                // Reads one zzb parcelable through its CREATOR and keeps nothing.
                ParcelHelper.createParcelable(in, zzb.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5033:
                // Two ints come before the string here, so both must be read before readString;
                // otherwise the string would be taken from the wrong position.
                in.readInt();
                in.readInt();
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5034:
                in.readInt();
                in.readString();
                // The boolean comes through ParcelHelper.readBoolean after the int and the string,
                // keeping the order in which they were written.
                ParcelHelper.readBoolean(in);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5035:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5036:
                // Codes 5036 and 5040 carry a single int.
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5037:
                // Codes 5035 and 5037 through 5039 each carry one DataHolder, which is dropped.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5038:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5039:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 5040:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 6001:
                // Codes 6001 and 6002 each carry only a string.
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 6002:
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8001: {
                // Code 8001 is the only code in the 8000 range that is forwarded; its DataHolder
                // goes to onEventsLoaded.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onEventsLoaded(holder);
                break;
            }
            case 8002:
                // Reads an int followed by a Bundle. The same pair appears under 10005, 11001,
                // 12015 and 20020, and is discarded each time.
                in.readInt();
                ParcelHelper.createParcelable(in, Bundle.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8003:
                // Codes 8003 through 8006 and 8008 carry one DataHolder each, read and dropped.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8004:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8005:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8006:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8007:
                // Code 8007 repeats the int-and-string layout without a callback.
                in.readInt();
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8008:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8009:
                // Codes 8009, 8010 and 10002 each carry a lone string.
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 8010:
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 9001:
                // Codes 9001, 10001, 10003, 10004 and 10006 each hold one DataHolder that is read
                // and discarded.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 10001:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 10002:
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 10003:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 10004:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 10005:
                in.readInt();
                ParcelHelper.createParcelable(in, Bundle.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 10006:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 11001:
                in.readInt();
                ParcelHelper.createParcelable(in, Bundle.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 12001: {
                // Code 12001 forwards its single DataHolder to onInvitationsLoaded.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onInvitationsLoaded(holder);
                break;
            }
            case 12004: {
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                // The holder is read before the Contents, matching the parameter order of
                // onContentsLoaded.
                Contents contents = (Contents) ParcelHelper.createParcelable(in, Contents.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onContentsLoaded(holder, contents);
                break;
            }
            case 12005: {
                // Code 12005 forwards one DataHolder to onDriveDataLoaded.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onDriveDataLoaded(holder);
                break;
            }
            case 12006:
                // Codes 12006 through 12008, 12014 and 12016 each read one holder and drop it.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 12007:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 12008:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 12011: {
                // Code 12011 forwards one DataHolder to onDataHolderReceived.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onDataHolderReceived(holder);
                break;
            }
            case 12012: {
                // Uses the same int-and-string layout as 5003, but routes the values to
                // onIntStringResult instead of onStatusMessage.
                int status = in.readInt();
                String message = in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                onIntStringResult(status, message);
                break;
            }
            case 12014:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 12015:
                in.readInt();
                ParcelHelper.createParcelable(in, Bundle.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 12016:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 12017: {
                // Makes five reads in a fixed order: a DataHolder, a string, then three Contents.
                // They reach onDriveContentsBatchReceived in that same order, so the first
                // Contents read becomes c1 and the last becomes c3.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                String s = in.readString();
                Contents contents = (Contents) ParcelHelper.createParcelable(in, Contents.CREATOR);
                Contents contents1 = (Contents) ParcelHelper.createParcelable(in, Contents.CREATOR);
                Contents contents2 = (Contents) ParcelHelper.createParcelable(in, Contents.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onDriveContentsBatchReceived(holder, s, contents, contents1, contents2);
                break;
            }
            case 13001:
                // Code 13001 carries one DataHolder, and 13002 a single int; neither is forwarded.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 13002:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 14001:
                // Unlike the single-holder cases, 14001 carries a typed array of DataHolders, read
                // in one createTypedArray call with DataHolder.CREATOR.
                in.createTypedArray(DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 15001: {
                // Code 15001 forwards its DataHolder to onGamesListLoaded.
                DataHolder holder = (DataHolder) ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                onGamesListLoaded(holder);
                break;
            }
            case 17002:
                // Code 17002 carries a single int.
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 19001:
                in.readInt();
                // Reads an int followed by a VideoCapabilities parcelable; both are dropped.
                ParcelHelper.createParcelable(in, VideoCapabilities.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 19002:
                in.readInt();
                // Reads an int followed by a boolean, with the int first as written; both are
                // discarded.
                ParcelHelper.readBoolean(in);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 19008:
                // Codes 19008 through 19010 each carry one int.
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 19009:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 19010:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20001:
                // Codes 20001 through 20009 each carry one DataHolder, read and dropped.
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20002:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20003:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20004:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20005:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20006:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20007:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20008:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20009:
                ParcelHelper.createParcelable(in, DataHolder.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20012:
                // Reads a lone Status parcelable; 25004 has the same layout.
                ParcelHelper.createParcelable(in, Status.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20019:
                // Code 20019 carries a single int.
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 20020:
                in.readInt();
                ParcelHelper.createParcelable(in, Bundle.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 23001:
                // Codes 23001 through 23005 each hold one int and nothing else.
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 23002:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 23003:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 23004:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 23005:
                in.readInt();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 24002:
                // Reads a single boolean through ParcelHelper.readBoolean.
                ParcelHelper.readBoolean(in);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 25002:
                // Code 25002 carries only a string.
                in.readString();
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 25003: {
                // The Status is read before the string, and both go to onStatusWithString. This is
                // the only forwarded case whose first argument is a Status.
                Status status = (Status) ParcelHelper.createParcelable(in, Status.CREATOR);
                String message = in.readString();
                ParcelHelper.enforceNoDataAvail(in);
                onStatusWithString(status, message);
                break;
            }
            case 25004:
                ParcelHelper.createParcelable(in, Status.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            case 25005:
                in.readInt();
                // Reads an int followed by a zze parcelable through zze.CREATOR, and drops both.
                ParcelHelper.createParcelable(in, zze.CREATOR);
                ParcelHelper.enforceNoDataAvail(in);

                break;
            default:
                // No reply is written for an unknown code, and returning false tells the caller of
                // dispatchTransaction that the code was not handled.
                return false;
        }

        // Every recognized case reaches this point after its break, so even codes whose values are
        // discarded get a no-exception reply and a true result.
        out.writeNoException();
        return true;
    }
}
