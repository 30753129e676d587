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
public class z_2Test {

    private final int[] state = { android.R.attr.state_pressed };
    private final List<String> calls = new ArrayList<>();

    /** A field: z_2 holds its delegate weakly. */
    private final z_2.b_2 delegate = new z_2.b_2() {
        @Override
        public void a() {
            calls.add("changed");
        }

        @Override
        public int[] getState() {
            return state;
        }

        @Override
        public boolean onStateChange(int[] newState) {
            calls.add("state " + (newState == state));
            return false;
        }
    };

    @Test
    public void keepsTheWidthUntilDirtyAndAppliesATextAppearance() {
        z_2 helper = new z_2(delegate);

        float width = helper.g("ab");
        assertEquals(helper.f().measureText("ab"), width, 0f);
        assertEquals(width, helper.g("abcd"), 0f);
        helper.k(true);
        assertEquals(helper.f().measureText("abcd"), helper.g("abcd"), 0f);

        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.evlanor.tool.morsegen.R.style.AppTheme);
        TextAppearance body = new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Body1);
        helper.j(body, context);

        assertEquals(List.of("changed", "state true"), calls);
        assertEquals(body.textSize, helper.f().getTextSize(), 0f);
        assertArrayEquals(state, helper.f().drawableState);
        assertEquals(helper.f().measureText("abc"), helper.g("abc"), 0f);
    }
}
