/*
 * Robolectric tests that drive the code screen end to end. Each test starts MainActivity, picks
 * Generate Code in the drawer and types a text. It then taps buttons and reads the code panel, the
 * sound icon, text spans, dialogs, toasts, the snackbar and the files written to the music folder.
 * The private helpers wrap the repeated view lookups, and save relies on Screens.answerDialog to
 * fill in and confirm the naming dialog. Audio is written off the main thread, so the tests hook
 * ShadowAudioTrack listeners to count or hold each write, and they use Screens.await, which polls
 * while running the main looper, before checking the screen.
 */
package com.evlanor.tool.morsegen;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.morse.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenerateCodeTest {

    /**
     * Application context the tests use for preferences, granted permissions and the package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The text is set only after the pick, because the field it goes into is looked up once the
     * Generate Code screen is shown.
     */
    private static MainActivity open(String text) {
        MainActivity activity = Screens.start();
        Screens.pick(activity, R.id.action_code_generate);
        ((EditText) activity.findViewById(R.id.text)).setText(text);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tells the play icon from the stop icon by the drawable resource the sound button's image was
     * created from.
     */
    private static int icon(MainActivity activity) {
        ImageView sound = activity.findViewById(R.id.sound_btn);
        return shadowOf(sound.getDrawable()).getCreatedFromResId();
    }

    /** Taps the save button and answers the dialog with the name; gives the name it offered. */
    private static String save(MainActivity activity, String name) {
        activity.findViewById(R.id.audio_track_btn).performClick();
        return Screens.answerDialog(R.id.name, name);
    }

    @Test
    public void typingShowsTheCodeAndTheFilterDropsForeignInsertions() {
        MainActivity activity = open("sos hi");
        assertEquals("Generate Code", activity.getSupportActionBar().getTitle().toString());
        assertEquals("... --- ... / .... ..", text(activity, R.id.code_panel));

        Editable input = ((EditText) activity.findViewById(R.id.text)).getText();
        // An insertion holding a character the table lacks, here '#', is dropped whole, so "ab" is
        // lost as well. " A5?" is all known and is kept as typed, becoming a third word after " /
        // " in the code.
        input.append("ab#");
        input.append(" A5?");
        assertEquals("sos hi A5?", input.toString());
        assertEquals("... --- ... / .... .. / .- ..... ..--..", text(activity, R.id.code_panel));
    }

    @Test
    public void playLocksTheScreenUntilStoppedOrEnded() throws Exception {
        AtomicInteger bytes = Screens.audioBytes();
        // One-element arrays let the listener see latches swapped in later; a count of 0 lets
        // writes pass without waiting.
        CountDownLatch[] gate = {new CountDownLatch(0)};
        CountDownLatch[] held = {new CountDownLatch(1)};
        Looper[] worker = {null};
        // Runs on the thread writing each tone: it records that thread's looper, tells held that a
        // write has begun, and blocks until gate opens.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            worker[0] = Looper.myLooper();
            held[0].countDown();
            try {
                gate[0].await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        MainActivity activity = open("ab c");
        EditText input = activity.findViewById(R.id.text);
        View sound = activity.findViewById(R.id.sound_btn);

        // Played to the end, the code is built letter by letter and the screen unlocks.
        sound.performClick();
        assertFalse(input.isEnabled());
        // The screen unlocks only after the last tone is written, so this waits while the worker
        // plays.
        Screens.await(input::isEnabled);
        assertEquals(".- -... / -.-.", text(activity, R.id.code_panel));
        assertTrue(bytes.get() > 0);

        // The first tone holds the player: "a" is reported, highlighted and shown alone.
        gate[0] = new CountDownLatch(1);
        sound.performClick();
        Screens.await(() -> text(activity, R.id.code_panel).equals(".-"));
        assertFalse(input.isEnabled());
        assertFalse(activity.findViewById(R.id.clear_btn).isEnabled());
        assertEquals(R.drawable.ic_stop_white_36dp, icon(activity));
        // The range 0 to 4 covers all of "ab c"; the span starting at 0 marks the "a" being
        // played.
        ForegroundColorSpan[] spans = input.getText().getSpans(0, 4, ForegroundColorSpan.class);
        assertEquals(0, input.getText().getSpanStart(spans[0]));

        // Stop is tapped while the write is still held, so the screen must restore at once: full
        // code, input enabled, play icon and no highlight.
        sound.performClick();
        gate[0].countDown();
        assertEquals(".- -... / -.-.", text(activity, R.id.code_panel));
        assertTrue(input.isEnabled());
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(activity));
        assertEquals(0, input.getText().getSpans(0, 4, ForegroundColorSpan.class).length);

        // Stopped while the message of "a" still waits on the main thread, the full code stays.
        shadowOf(worker[0]).idle();
        gate[0] = new CountDownLatch(1);
        held[0] = new CountDownLatch(1);
        sound.performClick();
        // Waits up to 2 seconds until the first write is reached, so the stop tap below lands
        // while the tone for "a" is held.
        assertTrue(held[0].await(2, TimeUnit.SECONDS));
        sound.performClick();
        gate[0].countDown();
        // Lets the late report of "a" reach the main thread; the checks show that after a stop it
        // neither shortens the code nor highlights the text.
        Screens.idle();
        assertEquals(".- -... / -.-.", text(activity, R.id.code_panel));
        assertEquals(0, input.getText().getSpans(0, 4, ForegroundColorSpan.class).length);

        activity.findViewById(R.id.clear_btn).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("", text(activity, R.id.code_panel));
        // With no text, tapping play leaves the screen unlocked and keeps the play icon.
        sound.performClick();
        assertTrue(input.isEnabled());
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(activity));
    }

    @Test
    public void saveWritesTheWavAndViewOpensTheBrowser() throws Exception {
        // commit writes the preferences at once, so the screen opened next uses tone type 7 at 100
        // ms a unit.
        AppUtils.getPrefs(app).edit().putInt("tone_type", 7).putInt("tone_speed", 100).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity activity = open("et");

        // The name the dialog offers is 14 digits; the test replaces it with "et".
        assertTrue(save(activity, "et").matches("\\d{14}"));
        Screens.await(() -> activity.findViewById(R.id.snackbar_action) != null);
        assertEquals("et is saved", text(activity, R.id.snackbar_text));

        // e: dot, gap and letter gap (4 units); t: dash, gap and letter gap (6); 800 frames a unit.
        int data = 10 * 800 * 4;
        // With 4 bytes a frame (two 16-bit channels), data is 10 × 800 × 4 = 32000 bytes, and 800
        // frames are 100 ms at the 8000 Hz rate checked below.
        byte[] wav = Files.readAllBytes(new File(AppUtils.getMusicDir(app), "et.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header comes before the samples.
        assertEquals(44 + data, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its own first 8 bytes: 36 header bytes plus the
        // data.
        assertEquals(36 + data, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(16, header.getInt(16));
        // Format 1 is PCM, here with 2 channels, 8000 frames a second, 8000 × 4 = 32000 bytes a
        // second, 4 bytes a frame and 16 bits a sample.
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(8000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals(4, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(data, header.getInt(40));
        // Tone type 7 is 852 Hz on the left: the second frame's left sample.
        assertEquals((short) (Math.sin(2 * 852 * Math.PI / 8000) * 32767), header.getShort(48));

        // The snackbar action opens the audio browser, whose list holds the one saved file.
        activity.findViewById(R.id.snackbar_action).performClick();
        Screens.idle();
        ListView list = activity.findViewById(R.id.list);
        Screens.await(() -> list.getCount() == 1);
        assertEquals("Audio Files (name ↓)", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void saveAsksPermissionAndRefusesAnEmptyOrTakenName() throws Exception {
        MainActivity activity = open("e");
        // Without the audio read permission, the tap asks for it and opens no naming dialog.
        activity.findViewById(R.id.audio_track_btn).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File dir = new File(AppUtils.getMusicDir(app));
        File old = new File(dir, "old.wav");
        // A one-byte old.wav lets the test show that a taken name neither overwrites the file nor
        // appends to it.
        Files.write(old.toPath(), new byte[] {1});
        // An empty name writes nothing, as the file count at the end confirms.
        save(activity, "");
        save(activity, "old");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(old.toPath()));

        // A file that can't be made is not reported as saved.
        save(activity, "none/x");
        Screens.await(() -> "The file could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.findViewById(R.id.snackbar_action));

        // Saves run in order, so once this one is done nothing else was written.
        save(activity, "new");
        Screens.await(() -> activity.findViewById(R.id.snackbar_action) != null);
        // Only old.wav and new.wav are present, so the empty, taken and unmakeable names wrote
        // nothing.
        assertEquals(2, dir.list().length);
    }

    @Test
    public void shareSendsTheCode() {
        // An activity registered for ACTION_SEND with text/plain gives the share submenu an entry
        // to pick.
        ComponentName sharer = new ComponentName("org.example.share", "org.example.share.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sharer,
                IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        MainActivity activity = open("sos");

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_share, 0);
        // Submenu item 0 is the registered sharer; the started intent is addressed straight to it.
        menu.findItem(R.id.menu_share).getSubMenu().performIdentifierAction(0, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(sharer, sent.getComponent());
        assertEquals("... --- ...", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
