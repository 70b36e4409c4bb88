/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
 * a received push message. The app reads none of its members.
 */
package com.google.firebase.messaging;

public final class RemoteMessage {
}
