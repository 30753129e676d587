/*
 * Base fragment that plays Morse tones on a background HandlerThread and passes main-thread
 * messages to hooks in subclasses. On the worker, message 200 plays one character and 201 plays a
 * text. The main-thread uiHandler hands its messages to dispatchMessage. Both handlers drop
 * messages unless isResumed is true. onResume sets it after loading tone type and speed, and
 * onPause clears it while stopping playback. onCreate must run before anything that uses
 * tonePlayer.
 */
package app.morse;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import feedback.FeedbackManager;

import tone.TonePlayer;

public class TonePlaybackFragment extends Fragment {
    protected Handler uiHandler;
    private SharedPreferences prefs;
    private TonePlayer tonePlayer;
    private WorkerHandler workerHandler;
    private HandlerThread workerThread;
    protected FeedbackManager listener;
    /**
     * Read by both the worker handler and the UI handler to decide whether to drop a message.
     */
    protected boolean isResumed;

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!TonePlaybackFragment.this.isResumed) {
                return;
            }
            int what = msg.what;
            if (what != 200) {
                if (what == 201) {
                    TonePlaybackFragment.this.tonePlayer.playText((String) msg.obj);
                }
                return;
            }
            TonePlaybackFragment.this.tonePlayer.playCharacter((Character) msg.obj);
        }
    }

    public TonePlaybackFragment() {
        // Created in the constructor, so it exists before onCreate. Messages that arrive while the
        // fragment is not resumed are thrown away, not kept for later.
        this.uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!TonePlaybackFragment.this.isResumed) {
                    return;
                }
                TonePlaybackFragment.this.dispatchMessage(msg);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The volume keys control tone playback.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tonePlayer = new TonePlayer(getActivity());
        prefs = AppUtils.getPrefs(getActivity());

        // Playback requests wait on this thread's looper and run in the order they are sent.
        workerThread = new HandlerThread("Worker");
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both releases check for null, so running onDestroy a second time does nothing.
        if (workerThread != null) {
            workerThread.getLooper().quit();
            workerThread = null;
        }
        if (tonePlayer != null) {
            tonePlayer.release();
            tonePlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        if (tonePlayer != null) {
            tonePlayer.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // When nothing is saved, tone type defaults to 0 and speed to 75.
        tonePlayer.setToneType(prefs.getInt("tone_type", 0));
        tonePlayer.setToneSpeed(prefs.getInt("tone_speed", 75));
    }

    public String encodeMorse(String src, String wordSeparator) {
        return tonePlayer.encode(src, wordSeparator);
    }

    public MorseTable getMorseTable() {
        return tonePlayer.getMorseTable();
    }

    protected TonePlayer getTonePlayer() {
        return tonePlayer;
    }

    /**
     * 100 requests a stop. 101 delivers a string with arg1 and arg2 as the character's index and
     * its position in the word. Other codes are ignored.
     */
    protected void dispatchMessage(Message msg) {
        int what = msg.what;
        if (what == 100) {
            onStopRequested();
        } else if (what == 101) {
            onStringMessage(msg.arg1, msg.arg2, (String) msg.obj);
        }
    }

    /**
     * Hooks for subclasses, called on the main thread through uiHandler; empty by default.
     */
    protected void onStringMessage(int index, int letterInWord, String morse) {
    }

    protected void onStopRequested() {
    }

    /**
     * Removes any waiting 201 message first, so only the latest unplayed text stays queued; a text
     * that is already playing keeps going. Does nothing before onCreate.
     */
    protected void postText(String text) {
        if (workerHandler == null) {
            return;
        }
        workerHandler.removeMessages(201);
        workerHandler.sendMessage(workerHandler.obtainMessage(201, text));
    }

    public void setListener(FeedbackManager listener) {
        this.listener = listener;
    }
}
