/*
 * Integer tags that record which permission a request was for, plus the prompt texts sent with it.
 * BaseDashboardActivity passes the location pair to requestPermission and switches on the tag in
 * onPermissionGranted.
 */
package com.quavodor.mnframework.application.constants;

public interface APP_PERMISSION {

    int STORAGE_PERMISSION_TAG = 0;
    int CAMERA_PERMISSION_TAG = 1;
    int CONTACTS_PERMISSION_TAG = 2;
    int LOCATION_PERMISSION_TAG = 3;

    // messages
    String STORAGE_PERMISSION_MESSAGE = "Allow app to access photos, media and storage permissions ?\nGo to permission setting";
    String CAMERA_PERMISSION_MESSAGE = "Allow app to access camera ?\nGo to permission setting";
    String LOCATION_PERMISSION_MESSAGE = "Allow app to access location ?\nGo to permission setting";
}
