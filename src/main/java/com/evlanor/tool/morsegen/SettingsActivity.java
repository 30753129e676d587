/*
 * Shows the settings fragment under a toolbar whose up arrow closes the activity. onCreate
 * inflates the layout, sets up the toolbar with a title from string resources, and then places a
 * new SettingsFragment in main_content.
 */
package com.evlanor.tool.morsegen;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.morse.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // With no toolbar in the layout, the action bar setup is skipped and the fragment is still
        // shown.
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        }
    }

    private void showSettingsFragment() {
        Fragment fragment = new SettingsFragment();
        // The fragment is given an empty arguments bundle.
        fragment.setArguments(new Bundle());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupToolbar(getString(R.string.tab_settings_title));
        showSettingsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow arrives as android.R.id.home. Finishing ends this activity and returns
            // to the one that started it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
