/*
 * Runs as a sticky started service: onCreate connects a GoogleApiClient for the fused location
 * API, and onConnected asks for high-accuracy updates when a location permission is held. Each
 * update reaches onLocationChanged, which measures distance from the previous fix, packs the new
 * fix into a DrivingSessionLocation and sends both in one reused broadcast Intent. A suspended
 * connection reconnects and onDestroy disconnects.
 */
package co.l2p.app2.app;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import co.l2p.app2.model.DrivingSessionLocation;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Started service that broadcasts, to this app alone, each fused location update together with
 * the distance moved since the previous one.
 */
public class LocationTracker extends Service  implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{

    /**
     * Receivers register for this action and read the extras DrivingSessionLocation and
     * locationDiff, a float distance in meters.
     */
    public static final String BROADCAST_ACTION = "co.l2p.app_v2.location_changed";

    private static final String TAG = "LocationTracker";

    /**
     * Preferred gap of 6000 ms; FASTEST_INTERVAL limits delivery to one per 2000 ms, and
     * DISPLACEMENT withholds updates until the device has moved 30 m.
     */
    private static int UPDATE_INTERVAL = 1000 * 6;
    private static int FASTEST_INTERVAL = 1000 * 2;
    private static int DISPLACEMENT = 30;

    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    /**
     * Only set here, so each onConnected requests updates.
     */
    private boolean mRequestingLocationUpdates = true;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        buildGoogleApiClient();
        // connect returns before the connection exists and its callbacks run later on the main
        // thread, so the request and Intent built below are ready before onConnected or
        // onLocationChanged needs them.
        mGoogleApiClient.connect();
        createLocationRequest();
        broadcastIntent = new Intent(BROADCAST_ACTION);
        broadcastIntent.setPackage(getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system recreates a killed service and calls this again with a null intent, which is
        // not read.
        return START_STICKY;
    }



    @Override
    public void onDestroy() {
        if (mGoogleApiClient.isConnected() ) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }



    @Override
    public void onLocationChanged(Location location) {
        float distDiff = 0;
        // distanceTo gives meters; the first fix has nothing to measure from and reports 0.
        if (mLastLocation != null) {
            distDiff = location.distanceTo(mLastLocation);
        }
        mLastLocation = location;

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float speed = location.getSpeed();

        DrivingSessionLocation dsl = new DrivingSessionLocation();
        dsl.lat = latitude;
        dsl.lon = longitude;
        dsl.speed = speed;

        // The one Intent is reused, so each update's extras overwrite the previous ones.
        broadcastIntent.putExtra("DrivingSessionLocation", dsl);
        broadcastIntent.putExtra("locationDiff", distDiff);
        sendBroadcast(broadcastIntent);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting leads to onConnected, which requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    protected void startLocationUpdates() {
        // Without either permission nothing is requested, and this class does not retry until a
        // later connection.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    Intent broadcastIntent;
}
