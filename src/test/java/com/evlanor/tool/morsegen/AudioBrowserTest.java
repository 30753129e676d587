/*
 * Exercises the audio file browser through MainActivity. Real files are written into the folder
 * the screen lists, then the test drives the toolbar sort items, the row popups and the rename
 * dialog. Because rows, titles and empty text arrive asynchronously, checks go through
 * Screens.await instead of being read at once.
 */
package com.evlanor.tool.morsegen;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import app.morse.AppUtils;
import app.morse.FileInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioBrowserTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same folder the browser lists, so files written here before the screen is opened
     * or reopened appear as rows.
     */
    private final File dir = new File(AppUtils.getMusicDir(app));

    private void file(String name, int size, long modified) throws IOException {
        File file = new File(dir, name);
        // The file is written with size zero bytes. Its modification time is set in milliseconds,
        // and asserting the result matters because setLastModified returns false on failure, which
        // would silently break the time orderings.
        Files.write(file.toPath(), new byte[size]);
        assertTrue(file.setLastModified(modified));
    }

    private static MainActivity open() {
        // Each call starts a new activity and then switches it to the browser.
        MainActivity activity = Screens.start();
        Screens.pick(activity, R.id.action_browser);
        return activity;
    }

    /** The rows as shown, "name size" apart by commas. */
    private static String rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Every row is inflated fresh from the adapter with no view to reuse, so rows that are
            // off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            // For example, two rows give "c 0, b 10 B".
            rows.append(i > 0 ? ", " : "")
                    .append(((TextView) row.findViewById(R.id.name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.size)).getText());
        }
        return rows.toString();
    }

    private static void awaitRows(MainActivity activity, String rows) throws InterruptedException {
        // Polls until the shown rows equal the expected string, since the listing fills in after
        // the screen opens.
        Screens.await(() -> rows.equals(rows(activity)));
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Taps the row, then the popup's item. */
    private static void popup(MainActivity activity, int position, int itemId) {
        ListView list = activity.findViewById(R.id.list);
        // This uses the visible child at the position, so the position must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // The popup is the newest window root. The loop follows first children down from that root
        // until it reaches the menu's ListView.
        View view = windows.getRootView(names[names.length - 1]);
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ListView menu = (ListView) view;
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item with a matching id is clicked; an id that is not in the menu clicks
            // nothing.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        // Runs the work the click posted, such as opening a dialog or starting a delete.
        Screens.idle();
    }

    private static void sort(MainActivity activity, int itemId, String label, String rows)
            throws InterruptedException {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        awaitRows(activity, rows);
        assertEquals("Audio Files " + label, title(activity));
    }

    /** Renames the second row's file; gives the name the dialog offered. */
    private static String rename(MainActivity activity, String name) {
        popup(activity, 1, R.id.action_rename);
        return Screens.answerDialog(R.id.new_name, name);
    }

    private static String sorted(String[] names) {
        // The array is sorted in place because File.list returns names in no fixed order.
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void listsTheFolderWithNamesAndSizes() throws Exception {
        // A snapshot of the threads already running, so that later only threads started after this
        // point are checked.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        MainActivity activity = open();
        TextView empty = activity.findViewById(R.id.empty);
        Screens.await(() -> empty.getText().toString().equals("No audio files"));

        // The sizes show three formats: 1536 bytes is 1536 / 1024 = 1.5, shown as "1.5 KB", 10 is
        // shown as "10 B" and 0 as "0". Names are shown without the extension.
        file("a.wav", 1536, 3_000_000);
        file("b.wav", 10, 1_000_000);
        file("c", 0, 2_000_000);
        // Leaving and reopening the screen lists the folder again, picking up files written after
        // the first visit.
        Screens.pick(activity, R.id.action_code_table);
        Screens.pick(activity, R.id.action_browser);
        // The default order is by name, descending: c, b, a.
        awaitRows(activity, "c 0, b 10 B, a 1.5 KB");
        assertEquals("", ((TextView) activity.findViewById(R.id.empty)).getText().toString());
        assertEquals("Audio Files (name ↓)", title(activity));

        // Leaving the screen ends the listing threads that each of its visits started.
        Screens.pick(activity, R.id.action_code_table);
        // Threads from the JDK's default executor thread factory are named "pool-N-thread-M", so
        // this waits until no such thread started during the test is still alive.
        Screens.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && !earlier.contains(t)));
    }

    @Test
    public void sortItemsOrderTheListAndTheOrderComesBack() throws Exception {
        file("a.wav", 10, 2_000_000);
        file("b.wav", 30, 3_000_000);
        file("c.wav", 20, 1_000_000);
        MainActivity activity = open();
        sort(activity, 2, "(name ↑)", "a 10 B, b 30 B, c 20 B");
        sort(activity, 4, "(size ↑)", "a 10 B, c 20 B, b 30 B");
        sort(activity, 5, "(size ↓)", "b 30 B, c 20 B, a 10 B");
        // Ordered by the modification times set above: c at 1,000,000, then a at 2,000,000, then b
        // at 3,000,000.
        sort(activity, 6, "(time ↑)", "c 20 B, a 10 B, b 30 B");
        sort(activity, 3, "(name ↓)", "c 20 B, b 30 B, a 10 B");
        sort(activity, 7, "(time ↓)", "b 30 B, a 10 B, c 20 B");

        // A new activity shows the last chosen order and title, so the sort choice outlives the
        // activity.
        MainActivity again = open();
        awaitRows(again, "b 30 B, a 10 B, c 20 B");
        assertEquals("Audio Files (time ↓)", title(again));
    }

    @Test
    public void popupRenamesKeepingTheExtensionAndDeletes() throws Exception {
        file("a.wav", 10, 0);
        file("b.wav", 20, 0);
        MainActivity activity = open();
        // Both files have the same modification time, so only the default name-descending order
        // decides: b comes before a.
        awaitRows(activity, "b 20 B, a 10 B");

        // The dialog offers "a" without ".wav". Because the extension is kept, renaming to "b"
        // would produce b.wav, which already exists, so a toast appears and nothing changes.
        assertEquals("a", rename(activity, "b"));
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        // An empty name leaves both files as they were.
        rename(activity, "");
        assertEquals("[a.wav, b.wav]", sorted(dir.list()));
        rename(activity, "z");
        // z.wav sorts first under name descending.
        awaitRows(activity, "z 10 B, b 20 B");
        assertEquals("[b.wav, z.wav]", sorted(dir.list()));

        // Row 0 is z, so b alone remains; the second delete empties the folder.
        popup(activity, 0, R.id.action_delete);
        awaitRows(activity, "b 20 B");
        popup(activity, 0, R.id.action_delete);
        TextView empty = activity.findViewById(R.id.empty);
        Screens.await(() -> empty.getText().toString().equals("No audio files"));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void playAndShareSendTheFilesContentUri() throws Exception {
        file("a.wav", 10, 0);
        MainActivity activity = open();
        awaitRows(activity, "a 10 B");
        // The file is served through a content URI under the "music" path, not a file path.
        Uri uri = Uri.parse("content://com.example.tool.morsegen.provider/music/a.wav");

        // With activity checking on, a start that no activity resolves fails, and the screen
        // answers with a toast.
        shadowOf(app).checkActivities(true);
        popup(activity, 0, R.id.action_play);
        assertEquals("No app can play this file", ShadowToast.getTextOfLatestToast());

        // With checking off, the started intents are recorded and can be read back below.
        shadowOf(app).checkActivities(false);
        popup(activity, 0, R.id.action_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(uri, play.getData());
        assertEquals("audio/wav", play.getType());

        popup(activity, 0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is wrapped in a chooser; the ACTION_SEND inside it carries the same URI as its
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutSharedStorageTheFolderIsTheAppsFilesDir() throws Exception {
        // With the storage state unknown, the browser lists the app's private files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        Files.write(new File(app.getFilesDir(), "a.wav").toPath(), new byte[10]);
        awaitRows(open(), "a 10 B");
    }

    @Test
    public void onlyADotInTheFileNameStartsTheExtension() {
        // A dot before the last slash does not start an extension, so "take.2/a" has none. In
        // "./a.wav" the extension comes from the last segment, and the leading "./" stays in
        // baseName.
        FileInfo file = new FileInfo("take.2/a", 0, 0);
        assertEquals("take.2/a", file.baseName);
        assertNull(file.extension);
        file = new FileInfo("./a.wav", 0, 0);
        assertEquals("./a", file.baseName);
        assertEquals("wav", file.extension);
    }
}
