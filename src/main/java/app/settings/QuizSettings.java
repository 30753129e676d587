/*
 * Reads the four choices from the preferences once, in the constructor, into fields. The setters
 * change only those fields, and save writes all four back in one editor. Two QuizSettings objects
 * therefore do not see each other's changes, and one built before another's save keeps the older
 * values.
 */
package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;

import app.morse.AppUtils;

/**
 * The training choices: how many questions and which character groups, kept in AppUtils.getPrefs.
 * Changes stay in memory until save. Defaults: 10 questions, letters only.
 */
public class QuizSettings {

    private int questionCount;
    private boolean letterEnabled;
    private boolean numberEnabled;
    private boolean symbolEnabled;

    public QuizSettings(Activity activity) {
        SharedPreferences prefs = AppUtils.getPrefs(activity);
        // The constructor and save use the same four keys, so a key renamed in only one of them
        // would be written but never read back.
        questionCount = prefs.getInt("quiz_question_count", 10);
        letterEnabled = prefs.getBoolean("quiz_letter_enabled", true);
        numberEnabled = prefs.getBoolean("quiz_number_enabled", false);
        symbolEnabled = prefs.getBoolean("quiz_symbol_enabled", false);
    }

    public void save(Activity activity) {
        // The four values go into a single editor and are committed together with apply, so the
        // preferences never hold a mix of old and new choices from one save.
        AppUtils.getPrefs(activity).edit()
                .putInt("quiz_question_count", questionCount)
                .putBoolean("quiz_letter_enabled", letterEnabled)
                .putBoolean("quiz_number_enabled", numberEnabled)
                .putBoolean("quiz_symbol_enabled", symbolEnabled)
                .apply();
    }

    public int getQuestionCount() {
        return questionCount;
    }

    /**
     * No range is enforced here: any int, including 0 or a negative number, is kept and later
     * saved as given.
     */
    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public boolean isLetterEnabled() {
        return letterEnabled;
    }

    /**
     * The three group flags are independent, and nothing here stops all of them from being false
     * at once.
     */
    public void setLetterEnabled(boolean letterEnabled) {
        this.letterEnabled = letterEnabled;
    }

    public boolean isNumberEnabled() {
        return numberEnabled;
    }

    public void setNumberEnabled(boolean numberEnabled) {
        this.numberEnabled = numberEnabled;
    }

    public boolean isSymbolEnabled() {
        return symbolEnabled;
    }

    public void setSymbolEnabled(boolean symbolEnabled) {
        this.symbolEnabled = symbolEnabled;
    }
}
