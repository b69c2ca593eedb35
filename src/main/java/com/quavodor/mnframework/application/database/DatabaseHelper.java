/*
 * Opens the library's SQLite file through ORMLite, creating the download_state table only when the
 * file is first made, and hands out the DAO that reads and writes DownloadState rows.
 */
package com.quavodor.mnframework.application.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.mnframework.application.downloader.data.DownloadState;

import java.sql.SQLException;

/**
 * The library's database: one table of DownloadState rows, one per download URL.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "mnframework.db";
    /**
     * Raising this makes Android call onUpgrade, which leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DownloadState.class);
        } catch (SQLException e) {
            // onCreate may not throw the checked SQLException, so a failed table creation surfaces
            // as an unchecked error.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    /**
     * Keyed by the row's generated int id.
     */
    public Dao<DownloadState, Integer> getDownloadStatesDao() throws SQLException {
        return getDao(DownloadState.class);
    }
}
