package com.quavodor.mnframework.application.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.quavodor.mnframework.application.ApplicationObject;
import com.quavodor.mnframework.application.constants.APP_PERMISSION;
import com.quavodor.mnframework.application.constants.SharedPreferenceConstant;
import com.quavodor.mnframework.application.gcm.controller.AppGcmRegistrationIntentService;
import com.quavodor.mnframework.application.model.listener.OnLocationPostListener;
import com.quavodor.mnframework.application.model.manager.InternalTrackingManager;
import com.quavodor.mnframework.application.utilities.SharedPrefUtils;
import com.quavodor.mnframework.application.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base Activity Class which should be override by all dashboard activities in an application
 *
 * @see BaseActivity
 */
public abstract class BaseDashboardActivity extends BaseActivity implements BaseActivity.PermissionListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnLocationPostListener {

    private static final String TAG = "BaseDashboardActivity";

    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mGCMBroadcastReceiver;
    // Location variables
    protected GoogleApiClient mGoogleApiClient; // Define a global variable to hold Google Play services client connection
    protected Location mCurrentLocation;
    protected LocationRequest mLocationRequest;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Location setup runs first and may show the permission prompt before GCM registration
        // starts.
        super.onCreate(savedInstanceState);
        registerLocationTracker();
        registerGoogleCloudMessenger();
    }

    private void registerGoogleCloudMessenger() {
        // Register BroadcastReceiver that will be notified when the token is created successfully
        mGCMBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Reads whether the token was sent; the result is not used
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                        SharedPreferenceConstant.SENT_TOKEN_TO_SERVER, false);
            }
        };
        // Local broadcasts only; the receiver fires when something posts REGISTRATION_COMPLETE
        // within this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMBroadcastReceiver,
                new IntentFilter(SharedPreferenceConstant.REGISTRATION_COMPLETE));

        // This runs on every onCreate, so the registration service may be started more than once.
        registerGcmAndSendAccessToken();
    }

    /**
     * Registering and sending GCM access token to server
     */
    private void registerGcmAndSendAccessToken() {
        // First check for Google play services, if available then register GCM and send access token to server
        if (checkPlayServices()) {
            final Intent intent = new Intent(this, AppGcmRegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean isPlayServicesAvailable = false;
        // This returns true only on SUCCESS. A resolvable error shows a dialog but still returns
        // false, so registration is skipped for this onCreate.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                showLongToast("This device does not support GCM");
            }
        } else {
            isPlayServicesAvailable = true;
        }
        return isPlayServicesAvailable;
    }

    /**
     * If Location Permission Granted.
     * This method Initialise and setup @GoogleApiClient and @LocationRequest instances.
     * Else Asks Location permission.
     */
    private void registerLocationTracker() {
        // Without permission the client is built later, from onPermissionGranted with
        // LOCATION_PERMISSION_TAG.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            buildGoogleApiClient();
        } else {
            requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION,
                    APP_PERMISSION.LOCATION_PERMISSION_TAG, APP_PERMISSION.LOCATION_PERMISSION_MESSAGE);
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // An installation time of 0 means none is recorded yet, so this block runs only the first
        // time and stores the time and alarm once.
        if(SharedPrefUtils.getInstallationtime() == 0){
            SharedPrefUtils.putInstallationtime(System.currentTimeMillis());
            SharedPrefUtils.settingALarm(getApplicationContext());
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
        // A client that has just been built is not yet connected. connect() is called in onStart,
        // or in onPermissionGranted when onStart has already run.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    /**
     * Sets up the location request with low power priority and the default update intervals.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // No interval is set here, so LocationRequest keeps its default intervals.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // The final argument to {@code requestLocationUpdates()} is a LocationListener
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // The final argument to {@code removeLocationUpdates()} is a LocationListener
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Within {@code onPause()}, we pause location updates, but leave the
     * connection to GoogleApiClient intact.  Here, we resume receiving
     * location updates if the client is connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mGoogleApiClient stays null until permission is granted, so each lifecycle hook checks
        // both.
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            }
        }
    }

    /**
     * Connect the client.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Stop location updates, but don't disconnect the GoogleApiClient object.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                stopLocationUpdates();
            }
        }
    }

    /**
     * Disconnect the client.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    /**
     * When the client is connected, post the last known location or a stored one, and start
     * location updates, since onResume may have run before the connection was made.
     *
     * @param connectionHint : Bundle
     */
    @Override
    public void onConnected(final Bundle connectionHint) {
        // getLastLocation can return null. Then the code falls back to coordinates stored while
        // the device was offline.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mCurrentLocation != null) {
            postLocation();
        } else {
            if (Utils.isInternetConnected(this)) {
                String lat = SharedPrefUtils.getLatitude();
                String longi = SharedPrefUtils.getLongitude();
                // Empty strings mean nothing is stored, because a successful post clears them.
                if (!lat.equalsIgnoreCase("") && !longi.equalsIgnoreCase("")) {
                    // This posts at most once per calendar day, as judged by ifDateChange against
                    // the date of the last success.
                    if (ifDateChange()) {
                        InternalTrackingManager internalTrackingManager = ApplicationObject.getInstance().getInternalTracker();
                        internalTrackingManager.setOnLocationPostListener(this);
                        internalTrackingManager.sendLocationUpdates("request_tag_location", lat, longi, 0);
                    }
                }
            }
        }
        startLocationUpdates();
    }

    private void postLocation() {
        if (mCurrentLocation != null) {
            double currentLatitude = mCurrentLocation.getLatitude();        // storing current latitude
            String latitude = "" + currentLatitude;
            double currentLongitude = mCurrentLocation.getLongitude(); //storing current longitude
            String longitude = "" + currentLongitude;
            String lastupdatedDate = SharedPrefUtils.getLocationUpdateTimer();
            // An empty stored date means no post has succeeded yet. ifDateChange is also true in
            // that case, since a formatted date is never empty.
            if (ifDateChange() || lastupdatedDate.equalsIgnoreCase("")) {
                if (Utils.isInternetConnected(this)) {
                    InternalTrackingManager internalTrackingManager = ApplicationObject.getInstance().getInternalTracker();
                    internalTrackingManager.setOnLocationPostListener(this);
                    internalTrackingManager.sendLocationUpdates("request_tag_location", latitude, longitude, 0);
                } else {
                    // Offline, keep the coordinates so a later onConnected can send them.
                    SharedPrefUtils.putLatitudeLongitude(latitude, longitude);
                }
            }
        }
    }

    static boolean ifDateChange() {
        // Uses the default locale and time zone, so the day boundary follows the device clock. The
        // format is month first, e.g. "07/04/2023".
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        final Date date = new Date();
        final String currentDateTimeString = sdf.format(date);
        final String lastupdatedDate = SharedPrefUtils.getLocationUpdateTimer();
        // This is a plain string comparison, so any different day counts, including one set back
        // on the clock.
        if (!currentDateTimeString.equalsIgnoreCase(lastupdatedDate)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Unregister the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * When connection suspended, try to connect again
     *
     * @param cause : int
     */
    @Override
    public void onConnectionSuspended(final int cause) {
        // The client reconnects at once, with no backoff.
        mGoogleApiClient.connect();
    }

    /**
     * When connection Failed
     *
     * @param result : ConnectionResult
     */
    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // if connection failed
    }

    /**
     * @param location Location
     */
    @Override
    public void onLocationChanged(final Location location) {
        // Every update calls postLocation, but it sends only when the day has changed.
        mCurrentLocation = location;
        if (mCurrentLocation != null) {
            postLocation();
        }

    }

    @Override
    public void onPermissionGranted(final int requestedPermissionTag) {
        // Only the location tag is handled; other tags are ignored.
        switch (requestedPermissionTag) {
            case APP_PERMISSION.LOCATION_PERMISSION_TAG:
                buildGoogleApiClient();
                mGoogleApiClient.connect();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(final int requestedPermissionTag) {
        // not applicable
    }

    @Override
    public void onLocationPostSuccess() {
        // Records today's date, then clears the stored coordinates so onConnected does not resend
        // them.
        setDateFor24hoursCounter();
        SharedPrefUtils.putLatitudeLongitude("", "");
    }

    @Override
    public void onLocationPostFailed() {

    }

    static void setDateFor24hoursCounter() {
        // The format must match ifDateChange, or every later check would see a changed day.
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        final Date date = new Date();
        final String currentDateTimeString = sdf.format(date);
        SharedPrefUtils.putLocationUpdateTimer(currentDateTimeString);
    }
}
