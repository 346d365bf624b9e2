package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase push message (see FirebaseMessagingService): its data.
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    RemoteMessage(Bundle extras) {
        // Keeps all extras; Firebase's data drops reserved keys.
        for (String key : extras.keySet()) {
            data.put(key, String.valueOf(extras.get(key)));
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
