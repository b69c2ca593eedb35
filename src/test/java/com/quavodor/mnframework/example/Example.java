/*
 * Drives the library end to end as one Robolectric test. A dashboard subclass is set up with
 * location granted, and a 64 KiB report.txt is written through host.file. FileDownloaderService is
 * then asked to fetch it into a new downloads folder while a registered FileDownloadReceiver
 * prints each callback. Robolectric only queues startService intents, so the test pulls each
 * queued intent and runs that service itself. It then waits for the completion callback and three
 * server requests, and prints what the server recorded.
 */
package com.quavodor.mnframework.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavodor.mnframework.application.TestHost;
import com.quavodor.mnframework.application.controller.BaseDashboardActivity;
import com.quavodor.mnframework.application.downloader.FileDownloadReceiver;
import com.quavodor.mnframework.application.downloader.FileDownloaderService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The example: an app's dashboard posts its location and fetches one file, under Robolectric as
 * the Android host and against the stub app server. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** All that an app writes for its dashboard. */
    public static class ExampleDashboardActivity extends BaseDashboardActivity {
    }

    @Rule
    public TestHost host = new TestHost();
    /**
     * Volatile so that the value written in onDownloadCompleted is seen by the polling in
     * TestHost.await, whichever thread delivers the broadcast.
     */
    private volatile String completedPath;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: location permission granted and a last known location.
        TestHost.grantLocation(48.8566, 2.3522);
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // whatever the dashboard does on start-up has run before the download is queued.
        Robolectric.buildActivity(ExampleDashboardActivity.class).setup();

        // 64 * 1024 gives a 65,536-byte file of the letter x.
        byte[] report = new byte[64 * 1024];
        Arrays.fill(report, (byte) 'x');
        Files.write(host.file("report.txt").toPath(), report);
        File output = new File(host.newFolder("downloads"), "report.txt");
        // The receiver is registered before downloadFile, so no broadcast from the download can go
        // out before anyone listens, and the filter passes only FILE_DOWNLOAD_ACTION.
        app.registerReceiver(new FileDownloadReceiver(new FileDownloadReceiver.FileDownloaderListener() {
            public void onDownloadCompleted(String outputFilePath) {
                System.out.println("listener: download completed " + outputFilePath);
                completedPath = outputFilePath;
            }

            public void onProgress(long sofar, long total, String speedAndRemainingTime) {
                System.out.println("listener: progress " + sofar + " of " + total + " bytes");
            }

            public void onError(String errorMessage) {
                System.out.println("listener: error " + errorMessage);
            }

            public void onPreparingDownload(long sofar, long total) {
                System.out.println("listener: preparing download");
            }
        }), new IntentFilter(FileDownloadReceiver.FILE_DOWNLOAD_ACTION));
        // Nothing is fetched yet, because the service this call asks for only runs when the loop
        // below builds it.
        FileDownloaderService.downloadFile(app, host.server.getUrl() + "/report.txt", output.getPath(), "Report");

        // The host's part: start each service asked for (push registration, then the download).
        Intent intent;
        // startId counts up from 1, so each start gets its own id. The loop ends only when no
        // start intent is queued, so it also runs any service that a started service asks for in
        // turn.
        for (int startId = 1; (intent = shadowOf(app).getNextStartedService()) != null; startId++) {
            // The intent names its component by class name, so the class is loaded and narrowed to
            // Service for buildService.
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, startId);
        }
        // Waiting on completedPath alone could stop before the server has logged all three
        // requests printed below.
        TestHost.await(() -> completedPath != null && host.server.received.size() == 3);
        for (String request : host.server.received) {
            System.out.println("server received: " + request);
        }
    }
}
