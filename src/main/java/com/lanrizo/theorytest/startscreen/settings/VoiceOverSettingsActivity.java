/*
 * Edits the voice-over settings in the app_settings preferences: a switch for voice_over_enabled,
 * off by default, and the accent stored as voice_over_accent and shown in a text view. Tapping the
 * accent row opens ChooseAccentDialogFragment, seeded with the stored accent. setAccent, the
 * AccentListener method, saves a chosen value and refreshes the label. prefs and accentTextView
 * are set in onCreate and must be in place before setAccent runs.
 */
package com.lanrizo.theorytest.startscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanrizo.theorytest.adi.R;

import app.settings.ui.AccentListener;
import app.settings.ui.ChooseAccentDialogFragment;

/**
 * Voice over on or off, and the English accent it reads with.
 */
public class VoiceOverSettingsActivity extends AppCompatActivity implements AccentListener {
    /** In the order of the accent dialog's buttons. */
    public static final String[] accents = {"United Kingdom", "Ireland", "U.S.", "Canada", "Austrailia",
            "India", "Singapore", "New Zealand", "South Africa"};

    private SharedPreferences prefs;
    private TextView accentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_over_settings);
        setTitle("Voice Over");
        prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        SwitchCompat voiceOverSwitch = findViewById(R.id.voice_over_switch);
        voiceOverSwitch.setChecked(prefs.getBoolean("voice_over_enabled", false));
        voiceOverSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean("voice_over_enabled", checked).apply());
        accentTextView = findViewById(R.id.accent_textview);
        // Without a stored accent, the first entry of accents is shown and is also what the dialog
        // below is given.
        accentTextView.setText(prefs.getString("voice_over_accent", accents[0]));
        // The preference is read again on each tap rather than taken from the label, so the dialog
        // always starts from the saved value.
        findViewById(R.id.accent_layout).setOnClickListener(v ->
                ChooseAccentDialogFragment.newInstance(prefs.getString("voice_over_accent", accents[0]))
                        .show(getSupportFragmentManager(), "accent"));
    }

    @Override
    public void setAccent(String value) {
        // The value is stored before the label changes, so the next tap on the accent row opens
        // the dialog with the new choice.
        prefs.edit().putString("voice_over_accent", value).apply();
        accentTextView.setText(value);
    }
}
