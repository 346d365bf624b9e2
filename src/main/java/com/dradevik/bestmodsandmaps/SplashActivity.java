/*
 * Copies all of its intent's extras onto the MainActivity intent and finishes at once, so pressing
 * back on the main screen skips it. With no extras, MainActivity gets none.
 */
package com.dradevik.bestmodsandmaps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen, handing on this intent's extras (a tapped push
 * notification's data among them).
 */
public class SplashActivity extends Activity {
    /** The app's Backendless application id and REST key. */
    public static final String BACKENDLESS_ID = "bestmodsandmaps";
    public static final String BACKENDLESS_REST_KEY = "rest-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
