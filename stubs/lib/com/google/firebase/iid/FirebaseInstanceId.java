/*
 * A stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), because no
 * version any registry serves still has this class; it has only the members the app calls
 * (getInstance, getToken). There is no messaging and no network: the token is a random UUID made
 * once and kept in the app's SharedPreferences, so it stays the same for the install. The
 * application context is the current application's.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.token";
    private static final String KEY = "token";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * A new application (as each Robolectric test has) gets a new instance.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Context context = currentApplication();
        if (instance == null || instance.context != context) {
            instance = new FirebaseInstanceId(context);
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no application is running");
    }

    /**
     * Locked on the class, since the service and a screen may ask at the same time.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY, token).commit();
            }
            // Never null here; the real getToken gives null until its token is ready.
            return token;
        }
    }
}
