// Stand-in for the Firebase push messaging SDK: the push service, which on its first start makes a
// token for this install and hands it to the app. No push server is reached and no message comes.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        onNewToken(UUID.randomUUID().toString());
    }

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
