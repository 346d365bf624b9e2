/*
 * Only the presence of UPDATE_APP in the data matters, not its value, and other messages are
 * ignored. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a service, not an
 * activity.
 */
package com.dradevik.bestmodsandmaps.service;

import android.content.Intent;

import com.dradevik.bestmodsandmaps.UpdateAppDialogActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push messages: one whose data holds UPDATE_APP offers the new version.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().containsKey("UPDATE_APP")) {
            startActivity(new Intent(this, UpdateAppDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
