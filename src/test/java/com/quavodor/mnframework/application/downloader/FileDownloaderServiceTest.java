/*
 * Checks FileDownloaderService end to end against the stub server. The intent the service starts
 * is run inside the test, and its broadcasts reach a FileDownloadReceiver whose listener records
 * events. The DownloadState rows and the notification are inspected afterwards. Rows written
 * before a run simulate a broken earlier download, covering resume from the offset, a different
 * output path, a server that ignores the range, and a missing file that leaves Retry and Cancel
 * actions.
 */
package com.quavodor.mnframework.application.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.quavodor.mnframework.application.ApplicationObject;
import com.quavodor.mnframework.application.TestHost;
import com.quavodor.mnframework.application.downloader.FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE;
import com.quavodor.mnframework.application.downloader.data.DownloadState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderServiceTest {

    @Rule
    public TestHost host = new TestHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener calls in arrival order, each formatted as a short string for comparison.
     */
    private final List<String> events = new ArrayList<>();
    private final FileDownloadReceiver.FileDownloaderListener listener = new FileDownloadReceiver.FileDownloaderListener() {
        public void onDownloadCompleted(String outputFilePath) {
            events.add("completed " + outputFilePath);
        }

        public void onProgress(long sofar, long total, String speedAndRemainingTime) {
            events.add("progress " + sofar + "/" + total);
        }

        public void onError(String errorMessage) {
            events.add("error " + errorMessage);
        }

        public void onPreparingDownload(long sofar, long total) {
            events.add("preparing " + sofar + "/" + total);
        }
    };
    private final byte[] content = new byte[5000];
    private String url;
    private File output;
    private Dao<DownloadState, Integer> dao;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same 5000 bytes on every run.
        new Random(7).nextBytes(content);
        url = host.server.getUrl() + "/file.bin";
        // newFile creates an empty out.bin in the temporary folder.
        output = host.newFile("out.bin");
        // The same application-wide helper, so rows written here are the ones a run finds.
        dao = ApplicationObject.getInstance().getHelper().getDownloadStatesDao();
        // Registered on the application, so broadcasts sent during the run reach the listener once
        // the main looper is idled.
        app.registerReceiver(new FileDownloadReceiver(listener), new IntentFilter(FileDownloadReceiver.FILE_DOWNLOAD_ACTION));
    }

    /** Runs the intent that downloadFile started, as Android would, and delivers the broadcasts. */
    private void download() {
        FileDownloaderService.downloadFile(app, url, output.getPath(), "Title");
        run(shadowOf(app).getNextStartedService());
    }

    private void run(Intent intent) {
        // onHandleIntent is called directly, so the download runs on the test thread and has
        // finished when this returns.
        Robolectric.buildIntentService(FileDownloaderService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first bytes of the file on disk and their offset stored, as a broken run leaves them. */
    private void storePartial(int offset) throws Exception {
        try (FileOutputStream out = new FileOutputStream(output)) {
            // Only the first offset bytes are written, so a resume must append the rest.
            out.write(content, 0, offset);
        }
        DownloadState state = new DownloadState();
        state.setDownloadUrl(url);
        state.setDownloadFilePath(output.getPath());
        state.setDownloadedBytesSoFar(offset);
        state.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
        dao.create(state);
    }

    private Notification notification() {
        // The notification is found with the URL's hashCode as its id, and is null once it has
        // been removed.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(url.hashCode());
    }

    @Test
    public void downloadsTheWholeFile() throws Exception {
        Files.write(host.file("file.bin").toPath(), content);
        download();
        assertArrayEquals(content, Files.readAllBytes(output.toPath()));
        // Exactly one row is in the COMPLETED state.
        assertEquals(1, dao.queryForEq("downloadState", FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED).size());
        assertEquals("preparing 0/0", events.get(0));
        assertEquals("completed " + output.getPath(), events.get(events.size() - 1));
        assertEquals("Download complete", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void resumesFromTheStoredOffset() throws Exception {
        Files.write(host.file("file.bin").toPath(), content);
        storePartial(2000);
        download();
        // With 2000 bytes stored, the request asks for bytes=2000-, so only the last 3000 of the
        // 5000 bytes are sent.
        assertEquals("GET /file.bin bytes=2000-", host.server.received.get(0));
        assertArrayEquals(content, Files.readAllBytes(output.toPath()));
        // The stored total is the whole 5000 bytes, not the 3000 sent in this run.
        assertEquals(content.length, dao.queryForEq("downloadUrl", url).get(0).getTotalBytes());
    }

    @Test
    public void anotherOutputPathStartsFromTheBeginning() throws Exception {
        Files.write(host.file("file.bin").toPath(), content);
        storePartial(2000);
        // The stored row names out.bin, so a run into copy.bin ignores its offset and fetches all
        // 5000 bytes.
        output = host.newFile("copy.bin");
        download();
        assertArrayEquals(content, Files.readAllBytes(output.toPath()));
    }

    @Test
    public void serverIgnoringRangeWithoutLengthRestartsWithAnUnknownTotal() throws Exception {
        Files.write(host.file("file.bin").toPath(), content);
        storePartial(2000);
        // The stub server then sends the whole body despite the range.
        host.server.rangeIgnored = true;
        download();
        assertArrayEquals(content, Files.readAllBytes(output.toPath()));
        // The file still ends up whole, and the total is stored as 0, the unknown value.
        assertEquals(0, dao.queryForEq("downloadUrl", url).get(0).getTotalBytes());
    }

    @Test
    public void missingFileEndsInErrorWithRetryAndCancel() throws Exception {
        // No file.bin is written, so the server answers 404.
        storePartial(100);
        download();
        // The failed run keeps the stored offset of 100 and the ERROR state.
        assertEquals(100, dao.queryForEq("downloadState", FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR).get(0).getDownloadedBytesSoFar());
        assertTrue(events.contains("error Downloading failed, http response code : 404"));
        Notification.Action[] actions = notification().actions;
        assertEquals("Retry", actions[0].title);
        Intent retry = shadowOf(actions[0].actionIntent).getSavedIntent();
        assertEquals(FileDownloaderService.ACTION.RETRY_ACTION, retry.getAction());
        // Retry carries the output path, so a later run writes to the same file.
        assertEquals(output.getPath(), retry.getStringExtra("outputFilePath"));

        assertEquals("Cancel", actions[1].title);
        // Running the Cancel intent through the service removes the notification.
        run(shadowOf(actions[1].actionIntent).getSavedIntent());
        assertNull(notification());
    }

    @Test
    public void errorWithoutMessageReachesTheListenerAsDownloadingFailed() {
        // An ERROR intent with no message reaches the listener as the default text.
        new FileDownloadReceiver(listener).onReceive(app, FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR));
        assertEquals("error Downloading failed", events.get(0));
    }
}
