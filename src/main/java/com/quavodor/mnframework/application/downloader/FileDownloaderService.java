/*
 * Downloads one URL to a local file on the IntentService worker thread, resuming from a byte
 * offset kept in a DownloadState row keyed by URL. downloadFile queues a start intent.
 * onHandleIntent sends start and retry intents to makeDownloadRequest and uses cancel intents to
 * remove the notification. makeDownloadRequest sends a Range request, checks the status and free
 * space, and streams the body into a RandomAccessFile at the offset. At each step it saves the
 * state row, broadcasts a FileDownloadReceiver intent and updates one notification whose id is the
 * URL's hashCode. Progress reports are throttled to one per PUBLISH_PROGRESS_INTERVAL through two
 * instance fields shared by the loop and its helpers.
 */
package com.quavodor.mnframework.application.downloader;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.support.v4.app.NotificationCompat;

import com.quavodor.mnframework.R;
import com.quavodor.mnframework.application.ApplicationObject;
import com.quavodor.mnframework.application.downloader.data.DownloadState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class FileDownloaderService extends IntentService {

	/**
	 * Milliseconds between progress reports; getSpeedMessage also divides by its whole seconds,
	 * 5000 / 1000 = 5.
	 */
	private final long PUBLISH_PROGRESS_INTERVAL = 5000;
	public interface ACTION {
		public static String START_DOWNLOAD_ACTION = "com.quavodor.action.START_DOWNLOAD";
		public static String RETRY_ACTION = "com.quavodor.action.RETRY_DOWNLOAD";
		public static String CANCEL_ACTION = "com.quavodor.action.CANCEL_DOWNLOAD";
	}
	
	/**
	 * These numbers travel as the STATE extra of receiver broadcasts and are saved in
	 * DownloadState; the receiver's switch depends on these exact values.
	 */
	public interface FILE_DOWNLOAD_LIFE_CYCLE_STATE {
		int PREPARING = 0;
		int DOWNLOADING = 1;
		int ERROR = 2;
		int COMPLETED = 3;
	}

	/**
	 * Creates an IntentService.
	 *
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public FileDownloaderService(String name) {
		super(name);
	}
	
	public FileDownloaderService() {
		super("FileDownloaderService");
	}

	/**
	 * The extra keys must match those read in onHandleIntent and written by
	 * publishErrorOnNotification, because a retry goes through the same path.
	 */
	public static void downloadFile(Context context, String downloadUrl,
			String outputFilePath, String notificationTitle) {
		Intent downloadService = new Intent(context, FileDownloaderService.class);
		downloadService.setAction(ACTION.START_DOWNLOAD_ACTION);
		downloadService.putExtra("downloadUrl", downloadUrl);
		downloadService.putExtra("outputFilePath", outputFilePath);
		downloadService.putExtra("notificationTitle", notificationTitle);
		context.startService(downloadService);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A retry carries the same three extras as a start, so both run makeDownloadRequest and
		// resume from the saved offset.
		if (intent.getAction().equals(ACTION.START_DOWNLOAD_ACTION) || intent.getAction().equals(ACTION.RETRY_ACTION)) {
			String downloadUrl = intent.getStringExtra("downloadUrl");
			String outputFilePath = intent.getStringExtra("outputFilePath");
			String notificationTitle = intent.getStringExtra("notificationTitle");
			makeDownloadRequest(downloadUrl, outputFilePath, notificationTitle);
		} else if(intent.getAction().equals(ACTION.CANCEL_ACTION)) {
			// Every notification for this download used the URL's hashCode as its id, so this
			// removes it. Intents are handled one at a time, so a cancel queued behind a running
			// download is handled only after that download returns.
			NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String downloadUrl = intent.getStringExtra("downloadUrl");
			mNotifyManager.cancel(downloadUrl.hashCode());
			stopSelf();
		}
	}
	
	private void makeDownloadRequest(String downloadUrl,
			String outputFilePath, String notificationTitle) {
		HttpContext localContext = new BasicHttpContext();
		// Requests share the application's cookie store, so any cookies held there are sent with
		// the file request.
		localContext.setAttribute(ClientContext.COOKIE_STORE, ApplicationObject.getInstance().cookieStore);
		HttpGet httpget = new HttpGet(downloadUrl);
		RandomAccessFile raf = null;
		BufferedInputStream in = null;
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(System.getProperty("http.agent"));
		
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		
		mBuilder.setContentTitle(notificationTitle)
		    .setContentText("Downloading...")
		    .setSmallIcon(R.drawable.ic_cloud_download_white_24dp);
		
		final int BUFFER_SIZE = 1024;
		// The row's offset and total decide where the request resumes.
		DownloadState downloadState = getDownloadState(downloadUrl);
		// The stored offset counts bytes of the stored output file; another file starts at 0.
		if(!outputFilePath.equals(downloadState.getDownloadFilePath())) {
			downloadState.setDownloadedBytesSoFar(0);
		}
		long lastDownload = downloadState.getDownloadedBytesSoFar();
		long totalBytes = downloadState.getTotalBytes();
		
		// The first notification and the PREPARING broadcast report the saved offset before any
		// network work starts.
		publishDownloadPercentToNotification(downloadUrl, lastDownload, totalBytes, mNotifyManager, mBuilder, "");
		onPreparingDownload(lastDownload, totalBytes);
		
		// The path is saved before the request, so a Retry built from this row after a failure
		// points at the same file.
		downloadState.setDownloadFilePath(outputFilePath);
		downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
		updateDownloadState(downloadState);
		
		try {
			// Free space of the target directory. A path with no parent makes getParentFile return
			// null, and the resulting exception lands in the catch below.
			long availableStorage = new File(outputFilePath).getParentFile().getFreeSpace();
			// Request the content starting after the bytes already downloaded
			if(totalBytes == 0) {
				// Total bytes are not known. Just open the stream from downloadedBytesSoFar byte
				httpget.setHeader("Range", "bytes=" + lastDownload + "-");
			} else {
				// Header specifying start position and file length to download
				httpget.setHeader("Range", "bytes=" + lastDownload + "-" + totalBytes);
			}
			HttpResponse response = httpClient.execute(httpget, localContext);
			int statusCode = response.getStatusLine().getStatusCode();
			// Only the hundreds digit is compared: 206 / 100 = 2 passes, while 416 / 100 = 4 is an
			// error. The saved offset is kept, so a retry starts from the same point.
			final int NUM_200_RESPONSE_CODE = 2;
		    //  100-199 : Informational - Request received, continuing process
			//	200-299 : Success - The action was successfully received, understood, and accepted
			//	300-399 : Redirection - Further action must be taken in order to complete the request.
			//	400-499 : Client Error - The request contains bad syntax or cannot be fulfilled
			//	500-599 : Server Error - The server failed to fulfill an apparently valid request
			if (statusCode / 100 != NUM_200_RESPONSE_CODE) {
				String errorMessage = "Downloading failed, http response code : " + statusCode;
				onError(errorMessage);
				downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
				downloadState.setDownloadedBytesSoFar(lastDownload);
				updateDownloadState(downloadState);
				publishErrorOnNotification(downloadState, errorMessage, mNotifyManager, mBuilder, notificationTitle);
				return;
			}
			// Only 206 Partial Content means the body starts at lastDownload; any other 2xx status
			// is taken as the full file.
			if(statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				// The server ignored the Range header and sends the whole file, so writing starts over
				lastDownload = 0;
			}
			
			if(totalBytes == 0) {
				// getContentLength is -1 when the length is unknown; the total then stays 0, unknown.
				// Otherwise the body holds the bytes from lastDownload on.
				long contentLength = response.getEntity().getContentLength();
				// Example: resuming at 1,000,000 with a Content-Length of 4,000,000 gives a total
				// of 5,000,000.
				totalBytes = contentLength < 0 ? 0 : lastDownload + contentLength;
			}
			// The whole total is compared, not just the remaining bytes. Example: a
			// 629,145,600-byte total against 524,288,000 bytes free fails and reports (629,145,600
			// - 524,288,000) / 1,048,576 = 100 MB more required.
			if(totalBytes >= availableStorage) {
				long sizeInMBMoreToFreeUpStorage = (totalBytes - availableStorage) / (1024 * 1024);
				String errorMessage = "No enough storage. " + sizeInMBMoreToFreeUpStorage + " MB more space required";
				onError(errorMessage);
				downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
				downloadState.setDownloadedBytesSoFar(lastDownload);
				updateDownloadState(downloadState);
				publishErrorOnNotification(downloadState, errorMessage, mNotifyManager, mBuilder, notificationTitle);
				return;
			}
			in = new BufferedInputStream(response.getEntity().getContent());
			// Mode rw creates the file when it is absent and keeps existing bytes, so after the
			// seek, writing overwrites from the offset without truncating.
			raf = new RandomAccessFile(outputFilePath, "rw");
			// if we have already downloaded some bytes then seek position in file where to continue downloading
			raf.seek(lastDownload);
			// The speed counts the bytes of this request only.
			lastDownloadedBytes = lastDownload;
			byte []data = new byte[BUFFER_SIZE];
			// The row records the effective offset and total before the first byte is written, so
			// a failure before the first report still leaves them in storage.
			downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
			downloadState.setDownloadedBytesSoFar(lastDownload);
			downloadState.setTotalBytes(totalBytes);
			updateDownloadState(downloadState);
			
            int numRead;
            // The database is written only when a report is due, so after a crash the saved offset
            // can trail the file by up to one interval of data. The catch block saves the
            // in-memory count instead.
            while((numRead = in.read(data, 0, BUFFER_SIZE)) != -1) {
            	raf.write(data, 0, numRead);
            	lastDownload += numRead;
            	// lastProgressPublishTime starts at 0, so the first chunk of the first download
            	// triggers a report.
            	if(isTimeSuitableToPublishProgress()) {
	            	String additionalInfo = getSpeedMessage(lastDownload, totalBytes);
	            	onProgress(lastDownload, totalBytes, additionalInfo);
	            	publishDownloadPercentToNotification(downloadUrl, lastDownload, totalBytes, mNotifyManager, mBuilder, additionalInfo);
	            	downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
					downloadState.setDownloadedBytesSoFar(lastDownload);
					updateDownloadState(downloadState);
            	}
            }
            // The completion broadcast goes out before the row is marked COMPLETED and the
            // notification switches to its done state.
            onDownloadCompleted(outputFilePath);
            downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
			downloadState.setDownloadFilePath(outputFilePath);
			updateDownloadState(downloadState);
			mBuilder.setContentText("Download complete")
		    .setProgress(0,0,false)
		    .setOngoing(false)
		    .setSmallIcon(R.drawable.ic_cloud_done_white_24dp)
		    .setAutoCancel(true);
			// The id is the same one the progress notification used, so this replaces it.
			mNotifyManager.notify(downloadUrl.hashCode(), mBuilder.build());
		} catch (Exception e) {
			// getMessage can be null, and the receiver then falls back to its default text.
			// lastDownload counts only chunks that were written, so the saved offset matches the
			// file.
			onError(e.getMessage());
			publishErrorOnNotification(downloadState, e.getMessage(), mNotifyManager, mBuilder, notificationTitle);
			downloadState.setDownloadState(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
			downloadState.setDownloadedBytesSoFar(lastDownload);
			updateDownloadState(downloadState);
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failure closing the file still lets the stream and
			// the client close.
			if(raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					
				}
			}
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					
				}
			}
			httpClient.close();
		}
	}
	/**
	 * This is an instance field, so it carries over between downloads handled by the same service
	 * instance.
	 */
	private long lastProgressPublishTime = 0;
	
	/**
	 * A true result also restarts the timer, so two quick calls return true and then false.
	 */
	private synchronized boolean isTimeSuitableToPublishProgress() {
		if(System.currentTimeMillis() - lastProgressPublishTime > PUBLISH_PROGRESS_INTERVAL) {
			lastProgressPublishTime = System.currentTimeMillis();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Byte count at the previous speed sample. It is set to the starting offset before the loop,
	 * and each getSpeedMessage call moves it forward.
	 */
	private long lastDownloadedBytes = 0;
	
	/**
	 * Speed is the bytes since the previous sample, in KB, divided by 5, the interval in whole
	 * seconds, and the ETA is the remaining bytes divided by that speed. Example: 10,485,760 new
	 * bytes give 10,240 / 5 = 2,048 KB/s, shown as 2 Mbps. With 251,658,240 bytes left,
	 * 251,658,240 / 2,048 / 1,024 = 120 seconds, shown as 2 minute(s).
	 */
	private String getSpeedMessage(long downloadedBytesSoFar, long totalBytes) {
		float speedInKBPs = ((float)(downloadedBytesSoFar - lastDownloadedBytes))/ 1024 / (PUBLISH_PROGRESS_INTERVAL/1000);
		long remainingBytesInDownload = totalBytes - downloadedBytesSoFar;
		float remainingTimeInSeconds = remainingBytesInDownload / speedInKBPs / 1024;
		lastDownloadedBytes = downloadedBytesSoFar;
		String speedUnit = " Kbps ";
		String remainingTimeUnit = " second(s)";
		int speedInKBPsInt = (int) speedInKBPs;
		int remainingTimeInInt = (int) remainingTimeInSeconds;
		if(speedInKBPsInt > 1024) {
			speedInKBPsInt = speedInKBPsInt / 1024;
			speedUnit = " Mbps ";
		}
		// Each branch truncates to whole units, so 7,199 seconds shows as 1 hour(s).
		if(remainingTimeInInt >= 60 && remainingTimeInInt < 60 * 60) {
			remainingTimeInInt = remainingTimeInInt / 60;
			remainingTimeUnit = " minute(s)";
		} else if(remainingTimeInInt >= 60 * 60 && remainingTimeInInt < 60 * 60 * 24) {
			remainingTimeInInt = remainingTimeInInt / (60 * 60);
			remainingTimeUnit = " hour(s)";
		} else if(remainingTimeInInt >= 60 * 60 * 24 && remainingTimeInInt < 60 * 60 * 24 * 7) {
			remainingTimeInInt = remainingTimeInInt / (60 * 60 * 24);
			remainingTimeUnit = " day(s)";
		} else if(remainingTimeInInt >= 60 * 60 * 24 * 7 ) {
			remainingTimeInInt = remainingTimeInInt / (60 * 60 * 24 * 7);
			remainingTimeUnit = " week(s)";
		}
		return speedInKBPsInt + speedUnit + "ETA " + remainingTimeInInt + remainingTimeUnit;
	}
	
	/**
	 * The first row whose downloadUrl column equals the URL is used. A failed query is treated
	 * like no row, so a new row is created and inserted. If the insert fails it is only logged,
	 * and the unsaved object is still returned for later createOrUpdate calls.
	 */
	private DownloadState getDownloadState(String downloadUrl) {
		DownloadState downloadState = null;
		try {
			List<DownloadState> downloadStateList = ApplicationObject.getInstance().getHelper().getDownloadStatesDao().queryForEq("downloadUrl", downloadUrl);
			if(downloadStateList != null && downloadStateList.size() > 0) {
				downloadState = downloadStateList.get(0);
			}
		} catch(SQLException e) {
			e.printStackTrace();
		}
		if(downloadState == null) {
			downloadState = new DownloadState();
			downloadState.setDownloadUrl(downloadUrl);
			try {
				ApplicationObject.getInstance().getHelper().getDownloadStatesDao().create(downloadState);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return downloadState;
	}
	
	/**
	 * Failures are only logged, so the download goes on even when its state is not saved.
	 */
	private void updateDownloadState(DownloadState downloadState) {
		try {
			ApplicationObject.getInstance().getHelper().getDownloadStatesDao().createOrUpdate(downloadState);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The percent is derived here from the byte counts: 3,145,728 of 12,582,912
	 * bytes gives 25. With a total of 0, an indeterminate bar is shown instead, which avoids
	 * dividing by zero.
	 */
	private void publishDownloadPercentToNotification(final String downloadUrl, long downloadedBytes, long totalBytes, NotificationManager mNotifyManager, NotificationCompat.Builder mBuilder, String additionalInfo) {
		if(totalBytes != 0) {
			mBuilder.setProgress(100, (int)((downloadedBytes * 100) / totalBytes), false);
			float downloadedBytesInMb = (downloadedBytes) / (1024 * 1024f);
			float totalBytesInMb = totalBytes / (1024 * 1024f);
			// Sizes are truncated to whole MB, so 3,145,728 of 12,582,912 bytes shows as 3 MB / 12
			// MB.
			mBuilder.setContentText((int)downloadedBytesInMb + " MB / "+ (int)totalBytesInMb + " MB " + additionalInfo);
		} else {
			mBuilder.setProgress(100, 0, true);
		}
		mBuilder.setOngoing(false);
		mNotifyManager.notify(downloadUrl.hashCode(), mBuilder.build());
	}
	
	/**
	 * Turns the shared notification into an error with Retry and Cancel buttons, both targeting
	 * this service.
	 */
	private void publishErrorOnNotification(
			DownloadState downloadState, String errorMessage,
			NotificationManager mNotifyManager,
			NotificationCompat.Builder mBuilder, String notificationTitle) {
		mBuilder.setContentText(errorMessage);
		mBuilder.setSmallIcon(R.drawable.ic_warning_white_24dp);
		Intent retryIntent = new Intent(this, FileDownloaderService.class);
		retryIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
		// This path was saved to the row before the request, so Retry writes to the same file.
		retryIntent.putExtra("outputFilePath", downloadState.getDownloadFilePath());
		retryIntent.putExtra("notificationTitle", notificationTitle);
		retryIntent.setAction(ACTION.RETRY_ACTION);
		// Extras are not compared when PendingIntents are matched, so with request code 0 and
		// FLAG_CANCEL_CURRENT each new Retry replaces the previous Retry PendingIntent for this
		// service. Cancel is kept apart by its different action.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, retryIntent,
				  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.addAction(R.drawable.ic_refresh_white_24dp, "Retry", pendingIntent);
		
		Intent cancelIntent = new Intent(this, FileDownloaderService.class);
		cancelIntent.setAction(ACTION.CANCEL_ACTION);
		cancelIntent.putExtra("downloadUrl", downloadState.getDownloadUrl());
		PendingIntent pendingCancelIntent = PendingIntent.getService(this, 0, cancelIntent,
				  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mBuilder.addAction(R.drawable.ic_close_white_24dp, "Cancel", pendingCancelIntent);
		// Zero values remove the progress bar, and the URL-hash id replaces the progress
		// notification.
		mBuilder.setProgress(0,0,false);
		mBuilder.setOngoing(false);
		mNotifyManager.notify(downloadState.getDownloadUrl().hashCode(), mBuilder.build());
	}
	
	/**
	 * setPackage limits delivery to this app. A FileDownloadReceiver registered with a listener
	 * turns the broadcast into onDownloadCompleted.
	 */
	private void onDownloadCompleted(String outputFilePath) {
		Intent broadcastIntent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED);
		broadcastIntent.putExtra(FileDownloadReceiver.FILE_PATH, outputFilePath);
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);
	}
	/**
	 * The speed text reaches the listener as the third argument of onProgress.
	 */
	private void onProgress(long sofar, long total, String additionalInfo) {
		Intent broadcastIntent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING);
		broadcastIntent.putExtra(FileDownloadReceiver.FILE_SO_FAR_DOWNLOADED_SIZE, sofar);
		broadcastIntent.putExtra(FileDownloadReceiver.FILE_TOTAL_SIZE, total);
		broadcastIntent.putExtra(FileDownloadReceiver.DOWNLOADING_SPEED_MESSAGE, additionalInfo);
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The message can be null when it comes from an exception.
	 */
	private void onError(String errorMessage) {
		Intent broadcastIntent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR);
		broadcastIntent.putExtra(FileDownloadReceiver.ERROR_MESSAGE, errorMessage);
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Sent before the request, with the offset and total saved for this URL.
	 */
	private void onPreparingDownload(long soFarDownloaded, long totalSize) {
		Intent broadcastIntent = FileDownloadReceiver.getIntent(FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING);
		broadcastIntent.putExtra(FileDownloadReceiver.FILE_SO_FAR_DOWNLOADED_SIZE, soFarDownloaded);
		broadcastIntent.putExtra(FileDownloadReceiver.FILE_TOTAL_SIZE, totalSize);
		broadcastIntent.setPackage(getPackageName());
		sendBroadcast(broadcastIntent);
	}

}
