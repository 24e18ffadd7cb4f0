/*
 * Reports the sign-in state by reading the current user from AuthHelper.CurrentUserHolder once
 * during creation and writing a single sentence into one text view. When a user is present, that
 * sentence includes the user's uid.
 */
package com.lanrizo.theorytest.startscreen.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseUser;
import com.lanrizo.theorytest.adi.R;

import app.billing.AuthHelper;

/**
 * Shows whether a user is signed in for cloud sync.
 */
public class AccountStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_status);
        setTitle("Account");
        // The user is read only here, so signing in or out while this screen is open is not
        // reflected until the activity is created again.
        FirebaseUser user = AuthHelper.CurrentUserHolder.getCurrentUser();
        ((TextView) findViewById(R.id.account_status_textview)).setText(user == null
                ? "Not signed in: your progress stays on this device"
                : "Signed in as " + user.getUid() + ": your progress is synced");
    }
}
