/*
 * Posts URL-encoded forms to the app server, whose base address comes from a system property or
 * else URLConstant.DOMAIN_NAME. sendLocationUpdates runs post for the coordinates on a new thread
 * and hands the result to the listener on the main thread. post itself blocks and is called
 * directly by the token sender. The listener is the only state an instance holds.
 */
package com.quavodor.mnframework.application.model.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavodor.mnframework.application.constants.URLConstant;
import com.quavodor.mnframework.application.model.listener.OnLocationPostListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the device's location, and through post() the GCM token, to the app server.
 */
public class InternalTrackingManager {

    private static final String TAG = "InternalTrackingManager";

    /**
     * System property that points the app server at another address, such as a server on this
     * machine; URLConstant.DOMAIN_NAME when it is not set.
     */
    public static final String SERVER_URL_PROPERTY = "mnframework.server.url";
    public static final String LOCATION_PATH = "/location";
    public static final String TOKEN_PATH = "/token";

    /**
     * Read on the main thread when the result arrives, not when the post starts; if it is null
     * then, the result is dropped.
     */
    private OnLocationPostListener onLocationPostListener;

    public void setOnLocationPostListener(OnLocationPostListener onLocationPostListener) {
        this.onLocationPostListener = onLocationPostListener;
    }

    /**
     * Posts the coordinates off the main thread, then tells the listener on the main thread.
     * The tag names the posting thread; requestType is not used here.
     */
    public void sendLocationUpdates(final String tag, final String latitude, final String longitude, final int requestType) {
        // Bound to the main looper, so the callback lands on the main thread whatever thread
        // called this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread; calls are neither queued nor merged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean posted = post(LOCATION_PATH, "latitude", latitude, "longitude", longitude);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onLocationPostListener == null) {
                            return;
                        }
                        if (posted) {
                            onLocationPostListener.onLocationPostSuccess();
                        } else {
                            onLocationPostListener.onLocationPostFailed();
                        }
                    }
                });
            }
        }, tag).start();
    }

    /**
     * Posts the names and values as a form to the app server's path, on the calling thread.
     *
     * @return true when the server answered 2xx
     */
    public static boolean post(String path, String... namesAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // namesAndValues must alternate name and value. For latitude 12.5 and longitude 77.25
            // the body becomes latitude=12.5&longitude=77.25, and a ':' in a value is sent as %3A.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, URLConstant.DOMAIN_NAME) + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int statusCode = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx counts as success: 204 / 100 is 2, while 404 / 100 is 4.
            return statusCode / 100 == 2;
        } catch (IOException e) {
            Log.e(TAG, "Posting to " + path + " failed", e);
            return false;
        }
    }
}
