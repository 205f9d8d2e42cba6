/*
 * A stand-in for com.google.firebase.iid.FirebaseInstanceIdService, because no version any
 * registry serves still has this class; it has only the members the app uses: it is a Service
 * whose onTokenRefresh the app overrides. The token never changes here, so nothing starts it by
 * itself; an explicit start (e.g. the manifest's INSTANCE_ID_EVENT intent) runs onTokenRefresh
 * once and stops.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
