/*
 * Turns text typed into a filtered field into Morse code, shows the code in a panel, plays it as
 * tones and saves it as a WAV file. Each non-empty edit re-encodes the whole text into the panel,
 * with " / " between words. Starting playback sets the volatile playing flag and hands the text to
 * the base class's postText. onStringMessage then grows the panel one symbol at a time and
 * highlights the current input character. Stopping drops queued symbol messages and re-encodes the
 * full text. Saving checks storage permission and asks for a file name in a dialog. It then writes
 * the audio on an AsyncTask and offers a snackbar that calls FileViewListener.
 */
package com.evlanor.tool.morsegen;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.snackbar.Snackbar;

import app.morse.AppUtils;
import app.morse.MorseAudio;
import app.morse.MorseInputFilter;
import app.morse.TonePlaybackFragment;
import playback.InputListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenerateCodeFragment extends TonePlaybackFragment
        implements View.OnClickListener, InputListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Volatile, so a write made on one thread is seen at once by a thread that reads it through
     * isStopped.
     */
    private volatile boolean playing = false;

    private AppCompatEditText      inputText;
    private TextView               codePanel;
    private AppCompatEditText      nameInput;
    private AppCompatImageView     soundButton;
    private AppCompatImageView     clearButton;
    private AppCompatImageView     audioTrackButton;
    /**
     * Set on the first focus gain and never cleared, so onFocusChange opens the keyboard only
     * once.
     */
    private boolean keyboardFocused = false;

    private View rootView;

    private AlertDialog saveDialog;

    private AlertDialog secondaryDialog;

    /**
     * Blocks saveAudioFile from starting a second write while one AsyncTask is running; finish
     * clears it again.
     */
    private boolean saving = false;

    private ShareActionProvider shareProvider;

    private FileViewListener fileViewListener;

    /**
     * Scratch buffer passed to AppUtils.buildMorseString on every onSymbol call, reused rather
     * than created per symbol.
     */
    private StringBuilder symbolBuffer = new StringBuilder(32);

    /**
     * Code built up during playback: clearCode empties it when playback starts and onStringMessage
     * appends each symbol to it.
     */
    private StringBuilder codeBuilder = new StringBuilder(256);

    /**
     * One span object created in onCreateView and reused, so this highlight covers at most one
     * character at a time.
     */
    private ForegroundColorSpan highlightSpan;

    public interface FileViewListener {

        void onViewRequested();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, which is where the share provider is obtained.
        setHasOptionsMenu(true);
    }

    public void setFileViewListener(FileViewListener fileViewListener) {
        this.fileViewListener = fileViewListener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.generate_menu, menu);
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                menu.findItem(R.id.menu_share));
        // The provider exists only from here on, so this is the first point where a share intent
        // can reach it.
        updateShareIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_generate_code, container, false);

        // input text
        inputText = rootView.findViewById(R.id.text);
        inputText.requestFocus();
        inputText.setOnFocusChangeListener(this);
        // The watcher is added before codePanel is looked up below, which is why onTextChanged
        // checks codePanel for null.
        inputText.addTextChangedListener(this);
        MorseInputFilter filter = new MorseInputFilter();
        // Replaces any filters set in the layout with MorseInputFilter alone, so every edit passes
        // through it.
        inputText.setFilters(new InputFilter[] { filter });

        // sound button
        soundButton = rootView.findViewById(R.id.sound_btn);
        soundButton.setOnClickListener(this);

        // generate a audio track button
        audioTrackButton = rootView.findViewById(R.id.audio_track_btn);
        audioTrackButton.setOnClickListener(this);

        // clear button
        clearButton = rootView.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);

        // morse code panel
        codePanel = rootView.findViewById(R.id.code_panel);

        // Registers this fragment as the tone player's InputListener.
        getTonePlayer().setListener(this);

        highlightSpan = new ForegroundColorSpan(Color.RED);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item is served by its ShareActionProvider, so the click is only consumed here;
        // any other item returns false.
        if (item.getItemId() == R.id.menu_share) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes isStopped report true, and both dialogs are dismissed before the
        // fragment leaves the screen.
        playing = false;
        dismissSaveDialog();
        dismissSecondaryDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setTitle(R.string.tab_morse_code_generate_title);
        }
        // playing is false after onPause, so this restores the full code for the current text and
        // resets icon, buttons, input and share intent to the stopped state.
        updateCodePanel();
        onStopRequested();
    }

    @Override
    public void onPlaybackFinished() {
        playing = false;
        // No view is touched here; message 100 is posted to uiHandler instead.
        uiHandler.sendEmptyMessage(100);
    }

    @Override
    public boolean isStopped() {
        return !playing;
    }

    @Override
    public void onSymbol(int index, int letterInWord, int[] code) {
        // The index and the position in the word go in the message's arg1 and arg2 fields and the
        // code string goes in obj; the views are updated only when uiHandler handles the message.
        uiHandler.sendMessage(uiHandler.obtainMessage(101,
                index,
                letterInWord,
                AppUtils.buildMorseString(symbolBuffer, code)));
    }

    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.audio_track_btn) {
            onAudioTrackClick();
        } else if (id == R.id.sound_btn) {
            togglePlayback();
        } else if (id == R.id.clear_btn) {
            clearInput();
        }
    }

    @Override
    protected void onStringMessage(int index, int letterInWord, String morse) {

        // The same span object is reused, so each setSpan moves the one-character highlight to the
        // new index instead of adding another span.
        inputText.setSelection(index);
        inputText.getEditableText().setSpan(highlightSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A null morse only moves the highlight and leaves the code unchanged.
        if (morse != null) {
            // The first symbol gets no separator. letterInWord == 0 adds the word separator: "..."
            // followed by "---" gives "... / ---", and with any other letterInWord "... ---".
            if (codeBuilder.length() > 0) {
                if (letterInWord == 0) {
                    codeBuilder.append(" / ");
                } else {
                    codeBuilder.append(" ");
                }
            }
            codeBuilder.append(morse);
            showCode(codeBuilder.toString());
        }
    }

    @Override
    protected void onStopRequested() {
        updatePlayIcon();
        updateClearButton();
        updateShareIntent();
        // The highlight is removed only once stopped; while playing, the input is disabled so the
        // text can't change under the player.
        if (!playing) {
            inputText.getEditableText().removeSpan(highlightSpan);
        }
        inputText.setEnabled(!playing);
    }

    private void updateShareIntent() {

        Intent share = null;
        // No intent while playing or with an empty panel, which clears any earlier share target,
        // so a partly built code is never offered for sharing.
        if (!playing && codePanel.getText().length() > 0) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, codePanel.getText());
        }
        // shareProvider is null until the options menu has been created.
        if (shareProvider != null) {
            shareProvider.setShareIntent(share);
        }
    }

    private void updatePlayIcon() {
        if (playing) {
            soundButton.setImageResource(R.drawable.ic_stop_white_36dp);
        } else {
            soundButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        }
    }

    private void updateClearButton() {
        clearButton.setEnabled(!playing);
    }

    private void clearInput() {
        inputText.getEditableText().clear();
        // Clearing the editable fires onTextChanged with an empty text, which returns early, so
        // the panel and builder are emptied here instead.
        clearCode();
        updateShareIntent();
    }

    private void clearCode() {
        codePanel.setText("");
        codeBuilder.setLength(0);
    }

    private void onAudioTrackClick() {
        if (playing) {
            // Playback is stopped before the save path, which re-encodes the full text into the
            // panel in showSaveDialog.
            stopPlayback();
        }
        checkAndSave();
    }

    private void stopPlayback() {
        // Clears the flag, which the player sees through isStopped(), and drops the symbol messages
        // still queued, so none of them lands on the full code shown after a stop.
        playing = false;
        uiHandler.removeMessages(101);
    }

    private void togglePlayback() {
        if (playing) {
            // Stopping re-encodes the whole text over the partial code, then onStopRequested
            // restores the play icon, clear button, input and share intent.
            stopPlayback();
            updateCodePanel();
            onStopRequested();
        } else {
            startGeneration();
        }
    }

    private void startGeneration() {

        String text = inputText.getEditableText().toString();

        // Empty input starts nothing and leaves playing false.
        if (text.length() <= 0) {
            return;
        }

        // Set before clearCode and onStopRequested so they show the stop icon, disable clear and
        // input, and drop the share intent.
        playing = true;

        clearCode();

        onStopRequested();

        postText(text);
    }

    /**
     * Returns false without touching the panel when the input is empty; showSaveDialog relies on
     * this to skip the dialog.
     */
    private boolean updateCodePanel() {

        String text = inputText.getEditableText().toString();
        if (text.length() <= 0) {
            return false;
        }

        // Words are joined with " / ", the same separator onStringMessage puts between words.
        showCode(encodeMorse(text, " / "));
        return true;
    }

    private void showCode(String text) {
        codePanel.setText(text);
    }

    private void requestStoragePermission() {
        // API 32 and lower ask for WRITE_EXTERNAL_STORAGE and later versions ask for
        // READ_MEDIA_AUDIO. hasStoragePermission must keep the same split.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1);
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] {
                            Manifest.permission.READ_MEDIA_AUDIO
                    },
                    1);
        }
    }

    private boolean hasStoragePermission() {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            return ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void checkAndSave() {

        // Runtime permissions start at API 23 (M), so older versions go straight to the dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showSaveDialog();
            return;
        }

        if (hasStoragePermission()) {
            showSaveDialog();
        } else {
            // Only the request is made on this path; it does not open the dialog.
            requestStoragePermission();
        }
    }

    private void showSaveDialog() {

        if (!updateCodePanel()) {
            return;
        }

        // A dialog still showing is dismissed before a new one replaces it in saveDialog.
        dismissSaveDialog();

        View view =
                LayoutInflater.from(getActivity()).inflate(R.layout.save_audio_dialog, null);
        nameInput = view.findViewById(R.id.name);
        // Prefilled with a timestamp name from defaultFileName.
        nameInput.setText(defaultFileName());

        saveDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.audio_track_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg) {
                        // nameInput is read when the button is pressed, and the second argument is
                        // the input text as typed, not the code in the panel.
                        saveAudioFile(nameInput.getText().toString(),
                                inputText.getEditableText().toString());
                    }
                })
                .create();

        saveDialog.show();
    }

    private String defaultFileName() {
        // The pattern gives year down to second as 14 digits, so names made in different seconds
        // differ.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    private void dismissSaveDialog() {
        if (saveDialog != null && saveDialog.isShowing()) {
            saveDialog.dismiss();
        }
    }

    private void dismissSecondaryDialog() {
        if (secondaryDialog != null && secondaryDialog.isShowing()) {
            secondaryDialog.dismiss();
        }
    }

    private void saveAudioFile(final String name, final String morse) {

        // An empty name saves nothing and shows no message.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // While an earlier save runs, a further tap is ignored.
        if (saving) {
            return;
        }

        // For the name "track" the file is track.wav in the folder from AppUtils.getMusicDir.
        String filePath = name + ".wav";
        File outputFile = new File(AppUtils.getMusicDir(getActivity()),
                filePath);

        // An existing file is never overwritten; a toast tells the user instead.
        if (outputFile.exists()) {
            saving = false;
            Toast.makeText(getActivity(),
                    getString(R.string.toast_file_already_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        saving = true;

        AsyncTask<String, Integer, String> task =
                new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs on a worker thread; params holds the name and the input text passed to
                // task.execute.
                return encode(params);
            }

            @Override
            protected void onPostExecute(String s) {
                finish(s);
            }

            protected String encode(String... params) {

                SharedPreferences sp = AppUtils.getPrefs(getActivity());

                // Reads the keys that ToneSpeedListPreference and ToneTypeListPreference write,
                // with the same defaults of 75 and 0.
                double speedValue = sp.getInt("tone_speed", 75);
                // The stored int is divided by 1000, so the default 75 becomes 0.075.
                speedValue /= 1000;

                int type = sp.getInt("tone_type", 0);

                // The path is rebuilt from the name, so it is the same file that was checked for
                // existence.
                String filePath = params[0] + ".wav";
                File outputFile = new File(AppUtils.getMusicDir(getActivity()), filePath);

                // A failed write gives null, and finish then tells that nothing was saved.
                if (!MorseAudio.writeDtmfKey(params[1],
                        type,
                        speedValue,
                        outputFile)) {
                    return null;
                }

                return params[0];
            }

            protected void finish(String name) {
                // Runs on the UI thread through onPostExecute and clears the flag whether or not
                // the write succeeded.
                saving = false;
                if (name == null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.toast_file_is_not_saved), Toast.LENGTH_SHORT).show();
                    return;
                }
                showSavedSnackbar(name);
            }
        };
        task.execute(name, morse);
    }

    private void showSavedSnackbar(String name) {
        Snackbar snackbar = Snackbar
                .make(rootView, getString(R.string.toast_file_is_saved, name), Snackbar.LENGTH_LONG);
        // The View action does nothing when no FileViewListener was set.
        snackbar.setAction(getString(R.string.view), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileViewListener != null) {
                    fileViewListener.onViewRequested();
                }
            }
        });
        snackbar.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // keyboardFocused is never reset, so the keyboard is shown on the first focus gain
            // only, while every later focus loss hides it.
            if (!keyboardFocused) {
                keyboardFocused = true;
                toggleKeyboard(inputText, true);
            }
        } else {
            if (keyboardFocused) {
                toggleKeyboard(inputText, false);
            }
        }
    }

    private void toggleKeyboard(final AppCompatEditText v, boolean show) {

        Activity activity = getActivity();
        // Returns quietly when the fragment has no activity, no view is given or no input service
        // is found.
        if (activity == null) {
            return;
        }

        if (v == null) {
            return;
        }

        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        if (show) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty text leaves the panel as it is; clearInput empties it itself.
        if (s.length() == 0) {
            return;
        }
        if (codePanel != null) {
            // Re-encodes the whole text on each change, not just the changed range.
            showCode(encodeMorse(s.toString(), " / "));
            updateShareIntent();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
