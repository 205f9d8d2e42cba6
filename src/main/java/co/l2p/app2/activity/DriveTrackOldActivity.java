/*
 * Shows a driving session map that takes location updates directly from the Play Services fused
 * location provider through a GoogleApiClient. onCreate builds the client and request when Play
 * Services is available and sets the updates flag. The client then follows the activity lifecycle:
 * onStart connects, onConnected and onResume start updates, onPause removes them and onStop
 * disconnects. Each fix moves the map camera and shows a toast. The end-session dialog passes the
 * session and totals to DriveTracked1Activity.
 */
package co.l2p.app2.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.DrivingSession;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class DriveTrackOldActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback{
    /**
     * Request code handed to the Play Services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private static final String TAG = DriveTrackOldActivity.class.getSimpleName();
    private static final int REQUEST_LOCATION = 2;

    @BindView(R.id.image_profile)
    ImageView imageProfile;
    @BindView(R.id.image_profile2) ImageView imageProfile2;

    /**
     * Null when Play Services is unavailable; the lifecycle methods check for null before
     * connecting, stopping or starting updates.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Updates are requested every 10 seconds, accepted as often as every 5 seconds, and only after
     * moving at least 10 metres.
     */
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FASTEST_INTERVAL = 5000;
    private static int DISPLACEMENT = 10;

    private GoogleMap mapTrack;

    private DrivingSession transferredDrivingSession;

    /**
     * Forwarded to the next screen by askAfterSessionInfo.
     */
    private boolean isMaxTimeExceeded = false;
    private int drivingTime = 0;
    private double drivingKm = 0.0;

    /**
     * The coordinates extra is sent as an explicit null String. finish() keeps the user from
     * returning to this screen.
     */
    private void askAfterSessionInfo() {
        Intent intent = new Intent(this, DriveTracked1Activity.class);
        intent.putExtra("coordinates", (String) null);
        intent.putExtra("DrivingSession", transferredDrivingSession);
        intent.putExtra("drivingTime", drivingTime);
        intent.putExtra("drivingKm", drivingKm);
        intent.putExtra("isMaxTimeExceeded", isMaxTimeExceeded);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code returns false, and a
     * user-resolvable code also shows the Play Services dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }

        return true;
    }

    /**
     * "Continue" only dismisses the dialog, and location updates keep running while it is open.
     * "End" hands the session off.
     */
    private void endSessionTapped() {
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(DriveTrackOldActivity.this);
        confirmationDialog.setTitle("Session Paused");
        confirmationDialog.setMessage("You can end session or resume driving");

        confirmationDialog.setPositiveButton("CONTINUE TO DRIVE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        confirmationDialog.setNegativeButton("END SESSION NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DriveTrackOldActivity.this.askAfterSessionInfo();
            }
        });

        confirmationDialog.show();
    }

    @OnClick(R.id.button_end_session)
    public void buttonEndSessionTapped(Button button) {
        this.endSessionTapped();
    }

    /**
     * Registers this activity for connection callbacks and adds the location API. The client does
     * not connect until onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Asks for high-accuracy fixes using the interval and displacement fields above.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Needs a connected client. Callers check isConnected, except onConnected, where the
     * connection holds. Fixes arrive at onLocationChanged.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Removes this activity as the listener so fixes stop until startLocationUpdates runs again.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Runs after each successful connect from onStart. onCreate sets the flag to true, so the
     * first connection starts updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the error code; no retry or dialog follows.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; onConnected then restarts updates if the flag is set.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_track);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Driving Session");
        }

        Intent intent = getIntent();

        this.transferredDrivingSession = intent.getParcelableExtra("DrivingSession");

        if(transferredDrivingSession != null) {
            if(transferredDrivingSession.supervisor != null)
            if(transferredDrivingSession.supervisor.photoProfile != null)
            if(!transferredDrivingSession.supervisor.photoProfile.equals("")) {
                Picasso.with(getApplicationContext())
                        .load(AppHelper.uriS3(transferredDrivingSession.supervisor.photoProfile))
                        .resize(100, 100)
                        .transform(new RoundedCornersTransformation(50, 0))
                        .centerCrop()
                        .into(imageProfile2);
            }

            if(transferredDrivingSession.learner != null)
            if(transferredDrivingSession.learner.photoProfile != null)
            if(!transferredDrivingSession.learner.photoProfile.equals("")) {
                Picasso.with(getApplicationContext())
                        .load(AppHelper.uriS3(transferredDrivingSession.learner.photoProfile))
                        .resize(100, 100)
                        .transform(new RoundedCornersTransformation(50, 0))
                        .centerCrop()
                        .into(imageProfile);
            }
        }

        // Client and request exist only on this branch; otherwise every client use in the
        // lifecycle is skipped.
        if(checkPlayServices()) {
            Log.d(TAG, "onCreate: checkPlayServices");

            buildGoogleApiClient();
            createLocationRequest();
        }

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_track);
        supportMapFragment.getMapAsync(this);

        // Set in onCreate, before onStart connects, so the first onConnected sees true.
        mRequestingLocationUpdates = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the latest fix.
        mLastLocation = location;
        Toast.makeText(getApplicationContext(), "Location changed!",
                Toast.LENGTH_SHORT).show();

        // Displaying the new location on UI
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Fixes that arrive before the map is ready only show the toast; later ones jump the
        // camera without animation to zoom 13.
        if(mapTrack != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            mapTrack.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        }
    }

    private Location mLastLocation;

    // boolean flag to toggle periodic location updates
    private boolean mRequestingLocationUpdates = false;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapTrack = googleMap;
        // The map's own location layer is enabled only when fine or coarse location is already
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the screen is paused and a connection exists; onResume restarts
        // them.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a resolvable Play Services problem shows its dialog again each
        // time.
        checkPlayServices();

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connection is asynchronous; updates start in onConnected, not here.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Flips the flag and starts or stops updates to match. Starting needs a connected client.
     */
    private void togglePeriodicLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;

            // Starting the location updates
            startLocationUpdates();

        } else {
            mRequestingLocationUpdates = false;

            // Stopping the location updates
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnecting drops the listener; the next onStart reconnects, and onConnected restarts
        // updates.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }
}
