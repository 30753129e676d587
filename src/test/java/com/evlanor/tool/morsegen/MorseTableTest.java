/*
 * Robolectric tests of the code table that MainActivity shows first: its rows, their order, and a
 * tap that marks a row and plays its character. cell asks the adapter for a fresh row view and
 * reads one of its text fields.
 */
package com.evlanor.tool.morsegen;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MorseTableTest {

    private static String cell(ListView list, int position, int id) {
        // A null convert view makes the adapter build a new row, so each row is read as built
        // rather than recycled.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheWholeTableInOrder() {
        MainActivity activity = Screens.start();
        ListView list = activity.findViewById(R.id.list);

        // 49 rows: letters A to Z at 0 to 25, then digits from 26, with signs such as $ at 46, up
        // to + at 48.
        assertEquals(49, list.getAdapter().getCount());
        assertEquals("A", cell(list, 0, R.id.text));
        assertEquals(".-", cell(list, 0, R.id.code));
        assertEquals("Z", cell(list, 25, R.id.text));
        assertEquals("1", cell(list, 26, R.id.text));
        assertEquals("$", cell(list, 46, R.id.text));
        assertEquals("...-..-", cell(list, 46, R.id.code));
        assertEquals("+", cell(list, 48, R.id.text));
    }

    @Test
    public void tappingARowMarksItAndPlaysItsCharacter() throws Exception {
        MainActivity activity = Screens.start();
        ListView list = activity.findViewById(R.id.list);
        AtomicInteger bytes = Screens.audioBytes();

        // E at the default 75 ms unit: a dot, its gap and the letter gap, 4 units of 600 frames.
        list.performItemClick(null, 4, 4);

        View row = list.getAdapter().getView(4, null, list);
        // Only the tapped row shows its button; row 0 keeps it invisible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.btn).getVisibility());
        // 4 units × 600 frames × 4 bytes a frame = 9600 bytes, where 600 frames are 75 ms at 8000
        // Hz.
        Screens.await(() -> bytes.get() == 4 * 600 * 4);
    }
}
