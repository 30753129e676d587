package tone;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.morse.AppUtils;
import app.morse.MorseAudio;
import app.morse.MorseTable;
import playback.InputListener;

/**
 * Plays text as Morse tones through an AudioTrack, on the calling thread. Timing is MorseAudio's:
 * a dot is one unit, a dash three, one unit of silence after each symbol, two more after each
 * letter and four for a character that has no code. stop() may be called from another thread.
 */
public class TonePlayer {

    private final MorseTable table = new MorseTable();
    private final AudioTrack track;
    private InputListener listener;
    private volatile boolean stopped;
    private int toneType = 0;
    private int toneSpeed = 75;

    public TonePlayer(Context context) {
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * A key of MorseAudio.writeDtmfKey.
     */
    public void setToneType(int toneType) {
        this.toneType = toneType;
    }

    /**
     * The unit in milliseconds.
     */
    public void setToneSpeed(int toneSpeed) {
        this.toneSpeed = toneSpeed;
    }

    public MorseTable getMorseTable() {
        return table;
    }

    /**
     * Letters apart by a space and words apart by wordSeparator: ("sos hi", " / ") gives
     * "... --- ... / .... ..". A character that has no code ends a word.
     */
    public String encode(String src, String wordSeparator) {
        StringBuilder sb = new StringBuilder(src.length() * 4);
        boolean wordEnded = false;
        for (char c : src.toLowerCase().toCharArray()) {
            int[] code = table.getCode(c);
            if (code == null) {
                wordEnded = true;
                continue;
            }
            if (sb.length() > 0) {
                sb.append(wordEnded ? wordSeparator : " ");
            }
            sb.append(AppUtils.toMorseString(code));
            wordEnded = false;
        }
        return sb.toString();
    }

    public void playCharacter(Character ch) {
        playText(String.valueOf(ch));
    }

    public void playText(String text) {
        stopped = false;
        int[] frequencies = MorseAudio.dtmfFrequencies(toneType);
        double unit = toneSpeed / 1000.0;
        byte[] dot = MorseAudio.tone(unit, frequencies[0], frequencies[1]);
        byte[] dash = MorseAudio.tone(unit * 3, frequencies[0], frequencies[1]);
        byte[] symbolGap = MorseAudio.tone(unit, 0, 0);
        byte[] letterGap = MorseAudio.tone(unit * 2, 0, 0);
        byte[] wordGap = MorseAudio.tone(unit * 4, 0, 0);
        try {
            track.play();
            char[] chars = text.toLowerCase().toCharArray();
            int letterInWord = 0;
            boolean wordGapWritten = false;
            for (int i = 0; i < chars.length && !isStopped(); i++) {
                int[] code = table.getCode(chars[i]);
                if (code == null) {
                    // Like MorseAudio, a run of such characters gives one gap.
                    if (!wordGapWritten) {
                        write(wordGap);
                        wordGapWritten = true;
                    }
                    letterInWord = 0;
                    continue;
                }
                if (listener != null) {
                    listener.onSymbol(i, letterInWord, code);
                }
                for (int symbol : code) {
                    write(symbol == 2 ? dash : dot);
                    write(symbolGap);
                }
                write(letterGap);
                letterInWord++;
                wordGapWritten = false;
            }
            // Stopped: what is still buffered is dropped; else it plays out.
            if (isStopped()) {
                stop();
            } else {
                track.stop();
            }
        } catch (IllegalStateException e) {
            // Released while playing.
        } finally {
            if (listener != null) {
                listener.onPlaybackFinished();
            }
        }
    }

    public void stop() {
        stopped = true;
        try {
            track.pause();
            track.flush();
        } catch (IllegalStateException e) {
            // Not initialised or already released: nothing plays.
        }
    }

    public void release() {
        stop();
        track.release();
    }

    private boolean isStopped() {
        return stopped || (listener != null && listener.isStopped());
    }

    private void write(byte[] pcm) {
        if (!isStopped()) {
            track.write(pcm, 0, pcm.length);
        }
    }
}
