/*
 * On its worker thread, fetches a GCM token for the configured sender and posts it to the app
 * server's token path. It then records the outcome in the default shared preferences and
 * broadcasts completion locally, whatever the outcome.
 */
package com.quavodor.mnframework.application.gcm.controller;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.quavodor.mnframework.R;
import com.quavodor.mnframework.application.constants.SharedPreferenceConstant;
import com.quavodor.mnframework.application.model.manager.InternalTrackingManager;

import java.io.IOException;

/**
 * Gets this device's GCM token, sends it to the app server, stores whether that worked under
 * SENT_TOKEN_TO_SERVER and announces REGISTRATION_COMPLETE to the dashboard.
 */
public class AppGcmRegistrationIntentService extends IntentService {

    private static final String TAG = "AppGcmRegistration";

    public AppGcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays false when the token fetch throws or the post is not answered with 2xx.
        boolean sentToken = false;
        try {
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            sentToken = InternalTrackingManager.post(InternalTrackingManager.TOKEN_PATH, "token", token);
        } catch (IOException e) {
            Log.e(TAG, "Getting the GCM token failed", e);
        }
        // Written on every run, so a failure replaces an earlier true.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(SharedPreferenceConstant.SENT_TOKEN_TO_SERVER, sentToken).apply();
        // Sent even after a failure, so listeners are always told the run ended.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SharedPreferenceConstant.REGISTRATION_COMPLETE));
    }
}
