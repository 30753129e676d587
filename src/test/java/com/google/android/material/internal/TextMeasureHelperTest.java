/*
 * Checks that TextMeasureHelper caches a measured width until marked dirty, and that applying a
 * TextAppearance updates its paint and calls its delegate. The delegate records each callback in
 * calls and returns the same state array every time, so onStateChange can test identity.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextMeasureHelperTest {

    private final int[] state = { android.R.attr.state_pressed };
    private final List<String> calls = new ArrayList<>();

    /** A field: TextMeasureHelper holds its delegate weakly. */
    private final TextMeasureHelper.TextDrawableDelegate delegate = new TextMeasureHelper.TextDrawableDelegate() {
        @Override
        public void onTextSizeChange() {
            calls.add("changed");
        }

        @Override
        public int[] getState() {
            return state;
        }

        @Override
        public boolean onStateChange(int[] newState) {
            // True only when the helper passed on the very array from getState.
            calls.add("state " + (newState == state));
            return false;
        }
    };

    @Test
    public void keepsTheWidthUntilDirtyAndAppliesATextAppearance() {
        TextMeasureHelper helper = new TextMeasureHelper(delegate);

        float width = helper.getTextWidth("ab");
        assertEquals(helper.getTextPaint().measureText("ab"), width, 0f);
        // Still the width of "ab": the cached value is returned whatever the text until the helper
        // is marked dirty.
        assertEquals(width, helper.getTextWidth("abcd"), 0f);
        helper.setTextWidthDirty(true);
        assertEquals(helper.getTextPaint().measureText("abcd"), helper.getTextWidth("abcd"), 0f);

        // The app theme lets the Material text appearance resolve its attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.evlanor.tool.morsegen.R.style.AppTheme);
        TextAppearance body = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Body1);
        helper.setTextAppearance(body, context);

        // One size change, then one state change with the delegate's own array, in that order.
        assertEquals(List.of("changed", "state true"), calls);
        assertEquals(body.textSize, helper.getTextPaint().getTextSize(), 0f);
        assertArrayEquals(state, helper.getTextPaint().drawableState);
        // Applying the appearance drops the cached width, so "abc" is measured with the new size.
        assertEquals(helper.getTextPaint().measureText("abc"), helper.getTextWidth("abc"), 0f);
    }
}
