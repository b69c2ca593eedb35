/*
 * Runs when the daily alarm fires, and posts the stored coordinates through a new
 * InternalTrackingManager with itself as listener. It does so only when the device is online, a
 * coordinate pair is stored and BaseDashboardActivity.ifDateChange agrees. Success stamps today's
 * date and clears the stored pair; failure leaves both as they were, so the next alarm tries
 * again.
 */
package com.quavodor.mnframework.application.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavodor.mnframework.application.ApplicationObject;
import com.quavodor.mnframework.application.model.listener.OnLocationPostListener;
import com.quavodor.mnframework.application.model.manager.InternalTrackingManager;
import com.quavodor.mnframework.application.utilities.SharedPrefUtils;
import com.quavodor.mnframework.application.utilities.Utils;

/**
 * The daily "location_reminder" alarm that SharedPrefUtils.settingALarm sets: sends the
 * coordinates stored while offline, at most once per calendar day, as BaseDashboardActivity does.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver implements OnLocationPostListener {

    @Override
    public void onReceive(Context context, Intent intent) {
        String lat = SharedPrefUtils.getLatitude();
        String longi = SharedPrefUtils.getLongitude();
        // An empty string is what a successful post leaves behind, so it means nothing is waiting
        // to be sent.
        if (Utils.isInternetConnected(context) && !lat.equals("") && !longi.equals("")
                && BaseDashboardActivity.ifDateChange()) {
            InternalTrackingManager internalTrackingManager = ApplicationObject.getInstance().getInternalTracker();
            internalTrackingManager.setOnLocationPostListener(this);
            // The 0 is requestType, which sendLocationUpdates ignores.
            internalTrackingManager.sendLocationUpdates("request_tag_location", lat, longi, 0);
        }
    }

    @Override
    public void onLocationPostSuccess() {
        BaseDashboardActivity.setDateFor24hoursCounter();
        SharedPrefUtils.putLatitudeLongitude("", "");
    }

    @Override
    public void onLocationPostFailed() {

    }
}
