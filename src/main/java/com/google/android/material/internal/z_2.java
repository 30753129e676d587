package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of text drawn with its own TextPaint. The cache is rebuilt in g only
 * while e is true. The font callbacks, j and k set e.
 */
public class z_2 {
    /**
     * Held weakly, so this object does not keep the delegate reachable. Every read checks for
     * null.
     */
    private WeakReference f;

    private TextAppearance g;
    // Set when the cached text measurements have to be recomputed.
    private boolean e;
    private float c;
    private float d;

    private final TextPaint a = new TextPaint(1);
    /**
     * Passed to the font in j and l. Both callbacks mark the measurements stale and notify the
     * delegate.
     */
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            z_2.this.e = true;
            b_2 textDelegate = (b_2) z_2.this.f.get();
            if (textDelegate != null) {
                textDelegate.a();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean immediate) {
            // An immediate typeface result neither dirties the cache nor notifies the delegate.
            // Only a later one does.
            if (immediate) {
                return;
            }
            z_2.this.e = true;
            b_2 textDelegate = (b_2) z_2.this.f.get();
            if (textDelegate != null) {
                textDelegate.a();
            }
        }
    };

    public interface b_2 {
        void a();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    public z_2(b_2 textDelegate) {
        // Starts dirty so the first g call measures.
        this.e = true;
        f = new WeakReference(null);
        i(textDelegate);
    }

    private float c(String text) {
        if (text == null) {
            return 0.0f;
        }
        // Uses only the paint's font metrics, not the string's contents. Null gives 0.
        return Math.abs(this.a.getFontMetrics().ascent);
    }

    private float d(CharSequence text) {
        if (text == null) {
            return 0.0f;
        }
        return this.a.measureText(text, 0, text.length());
    }

    private void h(String text) {
        this.c = d(text);
        this.d = c(text);
        this.e = false;
    }

    public TextAppearance e() {
        return this.g;
    }

    public TextPaint f() {
        return this.a;
    }

    /**
     * While clean, this returns the cached width whatever text is passed. Call k(true) after
     * changing the text.
     */
    public float g(String text) {
        if (!this.e) {
            return this.c;
        }
        h(text);
        return this.c;
    }

    public void i(b_2 textDelegate) {
        this.f = new WeakReference(textDelegate);
    }

    public void j(TextAppearance font, Context context) {
        // Passing the font already set does nothing.
        if (this.g != font) {
            this.g = font;
            if (font != null) {
                font.updateMeasureState(context, this.a, this.b);
                b_2 textDelegate = (b_2) this.f.get();
                if (textDelegate != null) {
                    // Copied after updateMeasureState and before updateDrawState.
                    this.a.drawableState = textDelegate.getState();
                }
                font.updateDrawState(context, this.a, this.b);
                this.e = true;
            }
            b_2 textDelegate2 = (b_2) this.f.get();
            if (textDelegate2 != null) {
                textDelegate2.a();
                textDelegate2.onStateChange(textDelegate2.getState());
            }
        }
    }

    public void k(boolean textDirty) {
        this.e = textDirty;
    }

    public void l(Context context) {
        // Requires a font set through j. g is used without a null check.
        this.g.updateDrawState(context, this.a, this.b);
    }
}
