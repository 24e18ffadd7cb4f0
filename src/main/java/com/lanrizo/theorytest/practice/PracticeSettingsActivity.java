/*
 * Shows one switch bound to the are_primary_categories_chosen flag in the app_settings
 * preferences, which reads as on when it was never set. Every toggle is written straight back, so
 * the stored value follows the switch.
 */
package com.lanrizo.theorytest.practice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanrizo.theorytest.adi.R;

/**
 * The practice settings: whether the practice list shows the primary categories.
 */
public class PracticeSettingsActivity extends AppCompatActivity {

    /**
     * The screen needs no extras.
     */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, PracticeSettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_settings);
        setTitle("Practice Settings");
        SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        SwitchCompat primarySwitch = findViewById(R.id.primary_categories_switch);
        primarySwitch.setChecked(prefs.getBoolean("are_primary_categories_chosen", true));
        // apply updates the in-memory value at once and writes to disk in the background, so other
        // readers of app_settings see the change at once.
        primarySwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("are_primary_categories_chosen", checked).apply());
    }
}
