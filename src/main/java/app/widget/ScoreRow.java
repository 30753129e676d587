/*
 * Lays out three equal-width text columns once, in the constructor, and keeps references to them.
 * setScore fills those columns and colours only the chosen answer, picking the right or the wrong
 * colour by comparing the two Morse strings exactly.
 */
package app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanor.tool.morsegen.R;

import app.morse.AppUtils;

/**
 * One answered question on the score panel: its text, the expected Morse and the chosen Morse,
 * the last in the right or the wrong colour.
 */
public class ScoreRow extends LinearLayout {

    private final TextView textView;
    private final TextView expectedView;
    private final TextView chosenView;

    public ScoreRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Eight density-independent pixels are converted to pixels and used on all four sides.
        int padding = AppUtils.dpToPx(8);
        setPadding(padding, padding, padding, padding);
        // The order of these three calls sets the column order from left to right: the text, then
        // the expected Morse, then the chosen Morse.
        textView = addColumn(context);
        expectedView = addColumn(context);
        chosenView = addColumn(context);
    }

    public void setScore(String text, String expectedMorse, String chosenMorse) {
        textView.setText(text);
        expectedView.setText(expectedMorse);
        chosenView.setText(chosenMorse);
        // The comparison is exact, so every dot, dash and space must match. A null expectedMorse
        // throws, while a null chosenMorse counts as wrong.
        boolean right = expectedMorse.equals(chosenMorse);
        chosenView.setTextColor(getResources().getColor(right ? R.color.score_right : R.color.score_wrong));
    }

    private TextView addColumn(Context context) {
        TextView column = new TextView(context);
        column.setTextSize(20);
        column.setTextColor(context.getResources().getColor(R.color.evlanor_primary_text));
        // Each column has width 0 and weight 1, so the row's width is split into three equal parts
        // whatever the length of each text.
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return column;
    }
}
