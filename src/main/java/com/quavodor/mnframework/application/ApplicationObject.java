/*
 * Holds the state the library's parts share for the life of the process, reached through the
 * static getInstance: one cookie store, one database helper opened on first use, and a fresh
 * tracking manager for each caller.
 */
package com.quavodor.mnframework.application;

import android.app.Application;

import com.quavodor.mnframework.application.database.DatabaseHelper;
import com.quavodor.mnframework.application.model.manager.InternalTrackingManager;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * The library's Application, named in the manifest. It holds what the library's parts share: the
 * cookies sent with downloads and the database helper.
 */
public class ApplicationObject extends Application {

    private static ApplicationObject instance;

    public CookieStore cookieStore = new BasicCookieStore();
    private DatabaseHelper databaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until Android has created the Application.
        instance = this;
    }

    public static ApplicationObject getInstance() {
        return instance;
    }

    /**
     * Synchronized so that threads asking at the same moment still share a single helper.
     */
    public synchronized DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        return databaseHelper;
    }

    public InternalTrackingManager getInternalTracker() {
        return new InternalTrackingManager();
    }
}
