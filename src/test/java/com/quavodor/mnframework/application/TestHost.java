/*
 * A JUnit rule run around each test. before makes the temporary folder, clears
 * LocalBroadcastManager's singleton, starts the stub server over the folder and points
 * InternalTrackingManager at it; after undoes these steps in reverse. Its static helpers set up
 * the device location and wait for background work.
 */
package com.quavodor.mnframework.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quavodor.mnframework.application.model.manager.InternalTrackingManager;
import com.quavodor.mnframework.stubs.StubAppServer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests and the example: the stub app server on 127.0.0.1 over a
 * temporary folder, with the library pointed at it, and the device's location.
 */
public class TestHost extends TemporaryFolder {

    public StubAppServer server;

    @Override
    protected void before() throws Throwable {
        // The folder must exist before the server is given its root.
        super.before();
        // LocalBroadcastManager's singleton would otherwise keep earlier tests' receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A null static makes the next getInstance build a fresh manager.
        instance.set(null, null);
        server = new StubAppServer(getRoot());
        // From here on every post goes to this test's server.
        System.setProperty(InternalTrackingManager.SERVER_URL_PROPERTY, server.getUrl());
    }

    @Override
    protected void after() {
        // Cleared so later code falls back to URLConstant.DOMAIN_NAME unless it sets the property
        // again; the folder is deleted only after the server has stopped.
        System.clearProperty(InternalTrackingManager.SERVER_URL_PROPERTY);
        server.stop();
        super.after();
    }

    public File file(String name) {
        // Only builds the path; unlike newFile it creates nothing, so tests write to it the file
        // the server should serve.
        return new File(getRoot(), name);
    }

    /** Grants the location permission and sets the GPS's last known location. */
    public static void grantLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms against a 5000 ms deadline; idling first runs main-thread tasks such
        // as the listener callbacks posted from InternalTrackingManager's thread.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
