/*
 * Handles a broadcast by refreshing account data for an authorized session. It builds AuthData
 * from the context. If that session is authorized, it runs DataUpdater.refreshAll, then
 * refreshQuests with the same session. A failure at either step calls
 * DataUpdater.scheduleUpdate(context, true). An unauthorized session leads to no calls at all.
 */
package com.telvelor.wot.knowlege.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelor.wot.knowlege.api.DataUpdater;
import com.telvelor.wot.knowlege.api.callbacks.AuthCallback;
import com.telvelor.wot.knowlege.api.callbacks.RefreshCallback;
import com.telvelor.wot.knowlege.auth.AuthData;

public class HangarUpdateReceiver extends BroadcastReceiver {
    AuthData session;

    @Override
    public void onReceive(final Context context, Intent intent) {
        session = new AuthData(context);
        if (session.authorized) {
            DataUpdater.refreshAll(context, new AuthCallback() {
                @Override
                public void onSuccess() {
                    // Quests are requested only from refreshAll's success callback, so they start
                    // after that step has reported success.
                    DataUpdater.refreshQuests(context, new RefreshCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                            DataUpdater.scheduleUpdate(context, true);
                        }
                    }, session);
                }

                @Override
                public void onFailure() {
                    DataUpdater.scheduleUpdate(context, true);
                }
            }, session);
        }
    }
}
