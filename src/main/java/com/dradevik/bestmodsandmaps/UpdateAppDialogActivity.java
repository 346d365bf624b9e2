/*
 * Activity that sets its own layout and then at once shows the update-app dialog from its base
 * activity.
 */
package com.dradevik.bestmodsandmaps;

import android.os.Bundle;

public class UpdateAppDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app_dialog);
        showUpdateDialog(UpdateAppDialogActivity.this);
    }
}
