/*
 * Receives incoming Firebase Cloud Messaging messages and hands each one unchanged to the base
 * FirebaseMessagingService handling.
 */
package com.telvelor.wot.knowlege.api.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseHandlerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
    }
}
