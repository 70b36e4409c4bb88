/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which no
 * served version still has. A plain Service whose onTokenRefresh does nothing.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
