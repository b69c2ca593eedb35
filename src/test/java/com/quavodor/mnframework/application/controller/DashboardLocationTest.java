/*
 * Drives a BaseDashboardActivity subclass under Robolectric against the stub server to check how
 * location reaches it. A granted permission with a last known fix makes one post per day and
 * clears the stored pair, while no network stores the pair instead. A missing permission is
 * requested and a refusal toasted, and a grant at the prompt connects and posts the first fix. The
 * first build also schedules the daily alarm whose receiver sends stored coordinates.
 */
package com.quavodor.mnframework.application.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quavodor.mnframework.application.TestHost;
import com.quavodor.mnframework.application.constants.APP_PERMISSION;
import com.quavodor.mnframework.application.utilities.SharedPrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DashboardLocationTest {

    /** A dashboard as an app writes it. */
    public static class Dashboard extends BaseDashboardActivity {
    }

    @Rule
    public TestHost host = new TestHost();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A successful post stores today's date, which the test expects in MM/dd/yyyy form, so this
     * turns true once the post has been acknowledged.
     */
    private static boolean postedToday() {
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date()).equals(SharedPrefUtils.getLocationUpdateTimer());
    }

    private ActivityController<Dashboard> startWithLastLocation() {
        // These doubles reach the server as latitude=12.5&longitude=77.25.
        TestHost.grantLocation(12.5, 77.25);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(Dashboard.class).setup();
    }

    @Test
    public void postsLastLocationOncePerDay() throws Exception {
        ActivityController<Dashboard> controller = startWithLastLocation();
        // The post runs on its own thread, so the checks wait for the success callback.
        TestHost.await(DashboardLocationTest::postedToday);
        assertEquals(Collections.singletonList("POST /location latitude=12.5&longitude=77.25"), host.server.received);
        // Concatenated, the two are empty only when both were cleared.
        assertEquals("", SharedPrefUtils.getLatitude() + SharedPrefUtils.getLongitude());

        // Resuming again on the same day must not post again; the sleep gives any second post time
        // to reach the server.
        controller.pause().stop().start().resume();
        Thread.sleep(300);
        assertEquals(1, host.server.received.size());
    }

    @Test
    public void offlineStoresCoordinatesInsteadOfPosting() {
        // No active network makes Utils.isInternetConnected false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startWithLastLocation();
        // The fix is kept as the strings a later alarm or run sends.
        assertEquals(Arrays.asList("12.5", "77.25"), Arrays.asList(SharedPrefUtils.getLatitude(), SharedPrefUtils.getLongitude()));
        assertTrue(host.server.received.isEmpty());
    }

    @Test
    public void withoutPermissionAsksForItAndShowsTheMessageOnRefusal() {
        // Nothing was granted, so building the activity triggers the request.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(APP_PERMISSION.LOCATION_PERMISSION_TAG, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // No Google API client is built while the permission is missing.
        assertNull(dashboard.mGoogleApiClient);

        // A denial makes BaseActivity toast the message the dashboard passed with the request.
        dashboard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(APP_PERMISSION.LOCATION_PERMISSION_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertNull(dashboard.mGoogleApiClient);
    }

    @Test
    public void grantAtThePromptConnectsAndPostsTheFirstUpdate() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Granted in the shadow too, so permission checks made after the answer also pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dashboard.onRequestPermissionsResult(APP_PERMISSION.LOCATION_PERMISSION_TAG,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs whatever the grant left queued on the main looper before the fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(3.5);
        location.setLongitude(4.5);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The provider must be enabled for the simulated fix to be delivered.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.simulateLocation(location);
        TestHost.await(DashboardLocationTest::postedToday);
        assertEquals(Collections.singletonList("POST /location latitude=3.5&longitude=4.5"), host.server.received);
    }

    @Test
    public void firstClientBuildSetsTheDailyAlarmThatPostsStoredCoordinates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(Dashboard.class).setup();
        // The first client build records an installation time.
        assertTrue(SharedPrefUtils.getInstallationtime() > 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day.
        assertEquals(86400000, alarm.getIntervalMs());
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(), alarmIntent.getComponent().getClassName());

        SharedPrefUtils.putLatitudeLongitude("1.5", "2.5");
        // Called directly as the alarm would be; the network is up and nothing has been posted
        // today, so the stored pair is sent.
        new AlarmManagerBroadcastReceiver().onReceive(app, alarmIntent);
        TestHost.await(DashboardLocationTest::postedToday);
        assertEquals(Collections.singletonList("POST /location latitude=1.5&longitude=2.5"), host.server.received);
        assertEquals("", SharedPrefUtils.getLatitude() + SharedPrefUtils.getLongitude());
    }
}
