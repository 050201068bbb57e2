/* Stand-in for Firebase Messaging's FirebaseMessagingService (the real SDK is not served here): a
 * plain Service whose callbacks a subclass overrides; nothing delivers messages to it by itself. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
