/*
 * Stores and reads small app values in private SharedPreferences files. The install time, the last
 * location and its update time share one file, and an install referrer and an ad id each have
 * their own file. The location-file methods reach preferences through the application singleton,
 * while the referrer and ad id methods take a Context from the caller. settingALarm reads the
 * install time, recording the current time first if none is stored, and uses it as the start of a
 * daily repeating alarm.
 */
package com.quavodor.mnframework.application.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavodor.mnframework.application.ApplicationObject;
import com.quavodor.mnframework.application.constants.SharedPreferenceConstant;
import com.quavodor.mnframework.application.controller.AlarmManagerBroadcastReceiver;

public class SharedPrefUtils {
    /**
     * File and key names for the referrer and version-upgrade stores; each of these files holds a
     * single key.
     */
    public static final String REFERRER_FILE_NAME = "install_referrer";
    public static final String REFERRER_KEY = "install_referrer_key";
    public static final String UTM_SOURCE_KEY = "utm_source_key";
    public static final String VERSION_UPGRADE_FILE_NAME = "version_upgrade";
    public static final String VERSION_UPGRADE_FILE_KEY = "version_upgrade_key";

    // method to retrieve the installation time
    public static long getInstallationtime() {
        SharedPreferences prefs = ApplicationObject.getInstance().getApplicationContext().getSharedPreferences(SharedPreferenceConstant.LOCATION_REMINDER, Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored, which settingALarm treats as not yet recorded.
        return prefs.getLong(SharedPreferenceConstant.CURRENT_TIME, 0);
    }

    // method that's store the installation time of the application
    public static void putInstallationtime(long current_time) {
        SharedPreferences prefs = ApplicationObject.getInstance().getApplicationContext().getSharedPreferences(SharedPreferenceConstant.LOCATION_REMINDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(SharedPreferenceConstant.CURRENT_TIME, current_time);
        // apply writes to disk asynchronously, but the in-memory value is visible to later reads
        // at once, so settingALarm can read it straight back.
        edit.apply();
    }

    // schedules a daily repeating alarm starting at the installation time
    public static void settingALarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // Request code 0 and a fixed intent give the same PendingIntent on every call, so calling
        // this again replaces the existing alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE);


        // Stores the current time only on first run, so later calls keep the original start point.
        if (getInstallationtime() == 0) {
            putInstallationtime(System.currentTimeMillis());
        }

        // The alarm fires once a day at the stored install time's time of day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getInstallationtime(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // method to get the location update timer
    public static String getLocationUpdateTimer() {
        SharedPreferences prefs = ApplicationObject.getInstance().getApplicationContext().getSharedPreferences(SharedPreferenceConstant.LOCATION_REMINDER, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when no update time was ever stored.
        return prefs.getString(SharedPreferenceConstant.LOCATION_UPDATED_TIME, "");
    }

    // method that's store the the latitude and longitude
    public static void putLatitudeLongitude(String latitude, String longitude) {
        SharedPreferences prefs = ApplicationObject.getInstance().getApplicationContext().getSharedPreferences(SharedPreferenceConstant.LOCATION_REMINDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Both coordinates go through one editor, so a single apply commits them together and
        // latitude and longitude from different fixes are not mixed.
        edit.putString(SharedPreferenceConstant.LOCATION_LATITUDE, latitude);
        edit.putString(SharedPreferenceConstant.LOCATION_LONGITUDE, longitude);
        edit.apply();
    }

    // method that's store the location update timer
    public static void putLocationUpdateTimer(String currentTime) {
        SharedPreferences prefs = ApplicationObject.getInstance().getApplicationContext().getSharedPreferences(SharedPreferenceConstant.LOCATION_REMINDER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(SharedPreferenceConstant.LOCATION_UPDATED_TIME, currentTime);
        edit.apply();
    }

    public static String getLatitude() {
        SharedPreferences prefs = ApplicationObject.getInstance().getApplicationContext().getSharedPreferences(SharedPreferenceConstant.LOCATION_REMINDER, Context.MODE_PRIVATE);
        // Empty string when no latitude is stored; values are kept as strings exactly as passed to
        // putLatitudeLongitude.
        return prefs.getString(SharedPreferenceConstant.LOCATION_LATITUDE, "");
    }

    public static String getLongitude() {
        SharedPreferences prefs = ApplicationObject.getInstance().getApplicationContext().getSharedPreferences(SharedPreferenceConstant.LOCATION_REMINDER, Context.MODE_PRIVATE);
        return prefs.getString(SharedPreferenceConstant.LOCATION_LONGITUDE, "");
    }

    public static void setReferrerString(Context context, String referrerString) {
        SharedPreferences prefs = context.getSharedPreferences(REFERRER_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(REFERRER_KEY, referrerString);
        edit.apply();
    }

    public static String getReferrerString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(REFERRER_FILE_NAME, Context.MODE_PRIVATE);
        // Returns null, unlike the location getters, when no referrer has been saved.
        return prefs.getString(REFERRER_KEY, null);
    }

    public static void setVersionUpdateAdId(Context context, String adId) {
        SharedPreferences prefs = context.getSharedPreferences(VERSION_UPGRADE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(VERSION_UPGRADE_FILE_KEY, adId);
        edit.apply();
    }

    public static String getVersionUpdateAdId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(VERSION_UPGRADE_FILE_NAME, Context.MODE_PRIVATE);
        // Null when no ad id has been stored.
        return prefs.getString(VERSION_UPGRADE_FILE_KEY, null);
    }
}
