/*
 * Rejects a whole edit if any inserted character falls outside the allowed letters, digits, space
 * and ".,?/@" set; otherwise lets it through unchanged.
 */
package app.morse;

import android.text.InputFilter;
import android.text.Spanned;

public class MorseInputFilter implements InputFilter
{
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        final String sampleChars = ".,?/@ 0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        boolean keepOriginal = true;
        for (int i = start; i < end; i++) {
            if (sampleChars.indexOf(source.charAt(i)) < 0) {
                keepOriginal = false;
                break;
            }
        }

        // null keeps the edit as typed; "" drops it.
        return keepOriginal ? null : "";
    }
}
