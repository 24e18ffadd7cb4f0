/*
 * Configures the purchase manager singleton with the application object once per process start,
 * before any activity is created.
 */
package com.lanrizo.theorytest.startscreen;

import android.app.Application;

import app.billing.PurchaseManager;

/**
 * App-wide set-up, run once when the process starts.
 */
public class TheoryTestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PurchaseManager.INSTANCE.configure(this);
    }
}
