// Stand-in for Google Cloud Messaging (not served here): register hands out a new registration id
// made on this device; no push server is reached.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        return "APA91" + UUID.randomUUID().toString().replace("-", "");
    }
}
