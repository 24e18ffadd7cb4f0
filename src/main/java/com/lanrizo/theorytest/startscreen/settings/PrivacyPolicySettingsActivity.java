/*
 * Binds two switches to boolean entries in the app_settings preferences, one for analytics and one
 * for crash reports. Each toggle writes straight back under the key it was bound with. Only the
 * *_new_value keys are touched, so this screen never changes the live settings itself.
 */
package com.lanrizo.theorytest.startscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanrizo.theorytest.adi.R;

/**
 * The privacy choices. They are stored as new values, which the settings screen applies with a
 * restart.
 */
public class PrivacyPolicySettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_settings);
        setTitle("Privacy Centre");
        SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        bind(prefs, R.id.analytics_switch, "analytics_enabled_new_value");
        bind(prefs, R.id.crash_reports_switch, "crash_reports_enabled_new_value");
    }

    private void bind(SharedPreferences prefs, int switchId, String key) {
        SwitchCompat toggle = findViewById(switchId);
        // A key that was never written reads as true, so both switches start on after a fresh
        // install. The apply call writes asynchronously, and the listener keeps the prefs and key
        // it was given.
        toggle.setChecked(prefs.getBoolean(key, true));
        toggle.setOnCheckedChangeListener((button, checked) -> prefs.edit().putBoolean(key, checked).apply());
    }
}
