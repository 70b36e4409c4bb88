/*
 * Receives Firebase instance ID token refresh events and defers entirely to the base class.
 */
package com.telvelor.wot.knowlege.api.notifications;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
