/*
 * Turns download broadcasts back into listener callbacks. The service sends intents built by
 * getIntent, with action FILE_DOWNLOAD_ACTION and an int state from
 * FILE_DOWNLOAD_LIFE_CYCLE_STATE, plus extras keyed by the constants here. onReceive reads the
 * state and the extras that state carries, then calls the matching listener method. An instance
 * made with the no-argument constructor has no listener and drops every broadcast.
 */
package com.quavodor.mnframework.application.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloadReceiver extends BroadcastReceiver {
	
	private FileDownloaderListener fileDownloaderListener;
	
	public interface FileDownloaderListener {
		public void onDownloadCompleted(String outputFilePath);
		public void onProgress(long sofar, long total, String speedAndRemainingTime);
		public void onError(String errorMessage);
		public void onPreparingDownload(long sofar, long total);
	}
	
	public FileDownloadReceiver() {
		
	}
	
	public FileDownloadReceiver(FileDownloaderListener fileDownloaderListener) {
		this.fileDownloaderListener = fileDownloaderListener;
	}

	public static final String FILE_DOWNLOAD_ACTION = "com.quavodor.FILE_DOWNLOAD_RECEIVER";
	public static final String FILE_DOWNLOAD_STATE = "STATE";
	public static final String FILE_SO_FAR_DOWNLOADED_SIZE = "FILE_SO_FAR_DOWNLOADED_SIZE";
	public static final String FILE_TOTAL_SIZE = "FILE_TOTAL_SIZE";
	public static final String DOWNLOADING_SPEED_MESSAGE = "DOWNLOADING_SPEED_MESSAGE";
	public static final String FILE_PATH = "FILE_PATH";
	public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	
	/**
	 * Sets only the action and state; callers add the extras that the state's case in onReceive
	 * reads.
	 */
	public static Intent getIntent(int state) {
		Intent intent = new Intent(FILE_DOWNLOAD_ACTION);
		intent.putExtra(FILE_DOWNLOAD_STATE, state);
		return intent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(!FILE_DOWNLOAD_ACTION.equals(action) || fileDownloaderListener == null) {
			return;
		}
		// A missing state reads as -1, which matches no case, so the intent is ignored. A missing
		// size reads as 0.
		int state = intent.getIntExtra(FILE_DOWNLOAD_STATE, -1);
		switch(state) {
			case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.COMPLETED:
				String filePath = intent.getStringExtra(FILE_PATH);
				fileDownloaderListener.onDownloadCompleted(filePath);
				break;
			case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.DOWNLOADING:
				long sofar = intent.getLongExtra(FILE_SO_FAR_DOWNLOADED_SIZE, 0);
				long total = intent.getLongExtra(FILE_TOTAL_SIZE, 0);
				String speedAndRemainingTime = intent.getStringExtra(DOWNLOADING_SPEED_MESSAGE);
				fileDownloaderListener.onProgress(sofar, total, speedAndRemainingTime);
				break;
			case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.ERROR:
				String errorMessage = intent.getStringExtra(ERROR_MESSAGE);
				// The service passes an exception's message, which can be null, so this guarantees
				// the listener gets text.
				if(errorMessage == null) {
					errorMessage = "Downloading failed";
				}
				fileDownloaderListener.onError(errorMessage);
				break;
			case FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE.PREPARING:
				long soFar = intent.getLongExtra(FILE_SO_FAR_DOWNLOADED_SIZE, 0);
				long fileTotal = intent.getLongExtra(FILE_TOTAL_SIZE, 0);
				fileDownloaderListener.onPreparingDownload(soFar, fileTotal);
				break;
		}
		
	}

}
