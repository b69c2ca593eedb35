/*
 * Stand-in for the GCM InstanceID (play-services-gcm is not served): this install gets a random
 * id, kept in its own preferences, and a token made of that id, the scope and the sender.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        // The token is made locally with no network call, so this never throws, whereas the Play
        // services call can fail with an IOException.
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
