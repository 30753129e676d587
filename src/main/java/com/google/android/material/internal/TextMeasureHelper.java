package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of text drawn with its own TextPaint. The cache is rebuilt in
 * getTextWidth only while textWidthDirty is true. The font callbacks, setTextAppearance and
 * setTextWidthDirty set it.
 */
public class TextMeasureHelper {
    /**
     * Held weakly, so this object does not keep the delegate reachable. Every read checks for
     * null.
     */
    private WeakReference<TextDrawableDelegate> delegate;

    private TextAppearance textAppearance;
    // Set when the cached text measurements have to be recomputed.
    private boolean textWidthDirty;
    private float textWidth;
    private float textHeight;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Passed to the font in setTextAppearance and updateTextPaintDrawState. Both callbacks mark the
     * measurements stale and notify the delegate.
     */
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int reason) {
            TextMeasureHelper.this.textWidthDirty = true;
            TextDrawableDelegate textDelegate = TextMeasureHelper.this.delegate.get();
            if (textDelegate != null) {
                textDelegate.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean immediate) {
            // An immediate typeface result neither dirties the cache nor notifies the delegate.
            // Only a later one does.
            if (immediate) {
                return;
            }
            TextMeasureHelper.this.textWidthDirty = true;
            TextDrawableDelegate textDelegate = TextMeasureHelper.this.delegate.get();
            if (textDelegate != null) {
                textDelegate.onTextSizeChange();
            }
        }
    };

    public interface TextDrawableDelegate {
        void onTextSizeChange();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    public TextMeasureHelper(TextDrawableDelegate textDelegate) {
        // Starts dirty so the first getTextWidth call measures.
        this.textWidthDirty = true;
        delegate = new WeakReference<>(null);
        setDelegate(textDelegate);
    }

    private float calculateTextHeight(String text) {
        if (text == null) {
            return 0.0f;
        }
        // Uses only the paint's font metrics, not the string's contents. Null gives 0.
        return Math.abs(this.textPaint.getFontMetrics().ascent);
    }

    private float calculateTextWidth(CharSequence text) {
        if (text == null) {
            return 0.0f;
        }
        return this.textPaint.measureText(text, 0, text.length());
    }

    private void refreshTextDimens(String text) {
        this.textWidth = calculateTextWidth(text);
        this.textHeight = calculateTextHeight(text);
        this.textWidthDirty = false;
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * While clean, this returns the cached width whatever text is passed. Call setTextWidthDirty(true)
     * after changing the text.
     */
    public float getTextWidth(String text) {
        if (!this.textWidthDirty) {
            return this.textWidth;
        }
        refreshTextDimens(text);
        return this.textWidth;
    }

    public void setDelegate(TextDrawableDelegate textDelegate) {
        this.delegate = new WeakReference<>(textDelegate);
    }

    public void setTextAppearance(TextAppearance font, Context context) {
        // Passing the font already set does nothing.
        if (this.textAppearance != font) {
            this.textAppearance = font;
            if (font != null) {
                font.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate textDelegate = this.delegate.get();
                if (textDelegate != null) {
                    // Copied after updateMeasureState and before updateDrawState.
                    this.textPaint.drawableState = textDelegate.getState();
                }
                font.updateDrawState(context, this.textPaint, this.fontCallback);
                this.textWidthDirty = true;
            }
            TextDrawableDelegate textDelegate2 = this.delegate.get();
            if (textDelegate2 != null) {
                textDelegate2.onTextSizeChange();
                textDelegate2.onStateChange(textDelegate2.getState());
            }
        }
    }

    public void setTextWidthDirty(boolean textDirty) {
        this.textWidthDirty = textDirty;
    }

    public void updateTextPaintDrawState(Context context) {
        // Requires a font set through setTextAppearance. textAppearance is used without a null
        // check.
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
