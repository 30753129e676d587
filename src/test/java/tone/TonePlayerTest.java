/*
 * Runs TonePlayer on Robolectric's shadowed AudioTrack, adding up every written buffer in bytes
 * and recording listener callbacks as index:letterInWord:codeLength, then finished. setUp
 * registers the audio listener before creating the player, and tearDown removes it and releases
 * the player, so nothing carries over between tests. Two flags choose how a test stops playback:
 * through isStopped or by calling stop inside onSymbol.
 */
package tone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

import playback.InputListener;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TonePlayerTest {

    /** Bytes of one 100 ms unit: 800 stereo 16-bit frames. */
    private static final int UNIT = 800 * 4;

    private final List<String> events = new ArrayList<>();
    private int bytes;
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio =
            (track, data, format) -> bytes += data.length;
    private boolean listenerStops;
    private boolean playerStops;
    private TonePlayer player;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(audio);
        player = new TonePlayer(RuntimeEnvironment.getApplication());
        player.setListener(new InputListener() {
            @Override
            public boolean isStopped() {
                // True only once a symbol is recorded, so the test expects one letter before
                // playback stops.
                return listenerStops && !events.isEmpty();
            }

            @Override
            public void onSymbol(int index, int letterInWord, int[] code) {
                events.add(index + ":" + letterInWord + ":" + code.length);
                if (playerStops) {
                    player.stop();
                }
            }

            @Override
            public void onPlaybackFinished() {
                events.add("finished");
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audio);
        player.release();
    }

    @Test
    public void encodeSeparatesLettersAndWords() {
        // Letters are one space apart, and words are joined by the given separator.
        assertEquals("... --- ... / .... ..", player.encode("sos hi", " / "));
        // Upper case encodes the same as lower.
        assertEquals("... --- ... / .... ..", player.encode("SOS HI", " / "));
        // A character without a code ends a word; none adds a separator at either end.
        assertEquals(".- / -... / -.-.", player.encode(" a#b  c ", " / "));
        // With no coded character the result is empty.
        assertEquals("", player.encode("# ", " / "));
    }

    @Test
    public void playTextReportsEachLetterAndKeepsMorseTiming() {
        player.setToneSpeed(100);
        player.playText("Et t");

        // The space at index 2 is not reported; the t after it starts a word, so its letterInWord
        // is back to 0.
        assertEquals(List.of("0:0:1", "1:1:1", "3:0:1", "finished"), events);
        // e: dot, gap, letter gap (4 units); t: dash, gap, letter gap (6); space: 4; t: 6.
        assertEquals(20 * UNIT, bytes);
    }

    @Test
    public void earlyStopEndsPlaybackAndStillReportsTheEnd() {
        listenerStops = true;
        player.playText("ab");
        // The a is dot-dash, code length 2; finished is still reported after stopping.
        assertEquals(List.of("0:0:2", "finished"), events);

        listenerStops = false;
        playerStops = true;
        events.clear();
        player.playText("ab");
        assertEquals(List.of("0:0:2", "finished"), events);
        // bytes covers both runs, so each stops before any of its tones are written.
        assertEquals(0, bytes);
    }
}
