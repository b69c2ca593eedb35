/*
 * String keys for stored settings. BaseDashboardActivity reads SENT_TOKEN_TO_SERVER as a boolean
 * from default preferences, defaulting to false, and uses REGISTRATION_COMPLETE as a local
 * broadcast action instead.
 */
package com.quavodor.mnframework.application.constants;

public interface SharedPreferenceConstant {
    String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    String REGISTRATION_COMPLETE = "registrationComplete";
    String LOCATION_REMINDER = "location_reminder";
    String LOCATION_UPDATED_TIME = "location_updated_time";
    String CURRENT_TIME = "current_time";
    String LOCATION_LATITUDE = "location_latitude";
    String LOCATION_LONGITUDE = "location_longitude";
}
