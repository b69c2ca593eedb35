/*
 * Checks GCM registration against the stub server. The dashboard starts
 * AppGcmRegistrationIntentService and releases its completion receiver on destroy. A run of the
 * service stores whether the token post succeeded and broadcasts completion either way.
 */
package com.quavodor.mnframework.application.gcm.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.quavodor.mnframework.application.TestHost;
import com.quavodor.mnframework.application.constants.SharedPreferenceConstant;
import com.quavodor.mnframework.application.controller.BaseDashboardActivity;
import com.quavodor.mnframework.application.model.manager.InternalTrackingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    public static class Dashboard extends BaseDashboardActivity {
    }

    @Rule
    public TestHost host = new TestHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions of the REGISTRATION_COMPLETE broadcasts this test's receiver got.
     */
    private final List<String> completions = new ArrayList<>();

    /** Runs the service as Android would, and returns what it stored under SENT_TOKEN_TO_SERVER. */
    private boolean register() {
        // Registered before the run; LocalBroadcastManager queues the broadcast and delivers it
        // when the main looper is idled below.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.add(intent.getAction());
            }
        }, new IntentFilter(SharedPreferenceConstant.REGISTRATION_COMPLETE));
        Intent intent = new Intent(app, AppGcmRegistrationIntentService.class);
        // Called directly, so the token fetch and post run on the test thread.
        Robolectric.buildIntentService(AppGcmRegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads false when nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SharedPreferenceConstant.SENT_TOKEN_TO_SERVER, false);
    }

    @Test
    public void dashboardStartsRegistration() {
        Robolectric.buildActivity(Dashboard.class).setup();
        assertEquals(AppGcmRegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void destroyedDashboardLeavesNoReceiver() {
        Robolectric.buildActivity(Dashboard.class).setup().destroy();
        // sendBroadcast returns false when no receiver matches, so the dashboard's receiver is
        // gone; TestHost's reset keeps earlier tests' receivers out of the count.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(SharedPreferenceConstant.REGISTRATION_COMPLETE)));
    }

    @Test
    public void tokenSentToServerIsRecorded() {
        assertTrue(register());
        assertEquals(1, host.server.received.size());
        // One form post whose token is 36 lowercase hex digits and dashes, with each ':'
        // URL-encoded as %3A.
        assertTrue(host.server.received.get(0).matches("POST /token token=[-0-9a-f]{36}%3AGCM%3A000000000000"));
        assertEquals(1, completions.size());
    }

    @Test
    public void unreachableServerStoresFalseAndStillCompletes() {
        // Preset to true, so the false read later proves the run overwrote it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SharedPreferenceConstant.SENT_TOKEN_TO_SERVER, true).apply();
        // A stopped server makes the post fail with an IOException inside post, which returns
        // false.
        host.server.stop();
        assertFalse(register());
        // Completion is broadcast despite the failure.
        assertEquals(1, completions.size());
    }
}
