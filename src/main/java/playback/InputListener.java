package playback;

/**
 * Follows a TonePlayer's playback. The player asks isStopped() between characters.
 */
public interface InputListener {

    boolean isStopped();

    /**
     * Called before the tones of each character that has a code: its index in the text, 0 for
     * the first letter of a word and its position in the word after that, and its code.
     */
    void onSymbol(int index, int letterInWord, int[] code);

    /**
     * Called once when playback ends, stopped or not.
     */
    void onPlaybackFinished();
}
