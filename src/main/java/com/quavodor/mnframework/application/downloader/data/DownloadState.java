/*
 * Maps one download_state row through ORMLite annotations; the tests find rows by the downloadUrl
 * and downloadState columns, which take the field names.
 */
package com.quavodor.mnframework.application.downloader.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored progress of one download URL, so that a later run resumes where this one stopped.
 * downloadState holds a FileDownloaderService.FILE_DOWNLOAD_LIFE_CYCLE_STATE value.
 */
@DatabaseTable(tableName = "download_state")
public class DownloadState {

    /**
     * Assigned by the database when the DAO creates the row.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String downloadUrl;
    /**
     * The byte offset a resumed run asks the server to start from; 2000 here becomes a request for
     * bytes=2000-.
     */
    @DatabaseField
    private long downloadedBytesSoFar;
    /**
     * Left at 0 when the server gave no length, so 0 means unknown.
     */
    @DatabaseField
    private long totalBytes;
    @DatabaseField
    private String downloadFilePath;
    /**
     * Has no getter; it is read by querying its column.
     */
    @DatabaseField
    private int downloadState;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getDownloadedBytesSoFar() {
        return downloadedBytesSoFar;
    }

    public void setDownloadedBytesSoFar(long downloadedBytesSoFar) {
        this.downloadedBytesSoFar = downloadedBytesSoFar;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
