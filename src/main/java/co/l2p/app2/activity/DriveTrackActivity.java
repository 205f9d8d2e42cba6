/*
 * Runs a live driving session screen. A one-second Timer counts elapsed seconds, and a
 * LocationTracker service broadcasts location fixes that this activity receives. Each fix with
 * positive speed adds to the distance, recentres the map and is posted to the backend. Tracking
 * starts from onCreate or after a location permission grant, pauses when the end-session dialog
 * opens, and resumes from that dialog. The session ends when the user ends it or after 7200
 * seconds; the totals and collected fixes then go to DriveTracked1Activity and this screen
 * finishes.
 */
package co.l2p.app2.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.app.LocationTracker;
import co.l2p.app2.model.DrivingSession;
import co.l2p.app2.model.DrivingSessionLocation;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriveTrackActivity extends BaseActivity implements OnMapReadyCallback{
    /**
     * Request code handed to the Play Services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private static final String TAG = DriveTrackActivity.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult to resume tracking after the user answers
     * the location prompt.
     */
    private static final int REQUEST_LOCATION = 0;

    @BindView(R.id.image_profile) ImageView imageProfile;
    @BindView(R.id.image_profile2) ImageView imageProfile2;

    @BindView(R.id.text_track_time)
    TextView textTrackTime;
    @BindView(R.id.text_track_speed)
    TextView textTrackSpeed;
    @BindView(R.id.text_track_distance)
    TextView textTrackDistance;

    /**
     * Stays null when checkPlayServices fails; startTracking and stopTracking then skip the
     * service and only handle the timer and receiver.
     */
    private Intent intentLocationTracker;

    private GoogleMap mapTrack;

    /**
     * Read from the launching intent; its id keys every coordinate upload and it is forwarded
     * unchanged to the next screen.
     */
    private DrivingSession transferredDrivingSession;

    /**
     * Holds every fix with positive speed, in arrival order, and is sent whole to the next screen.
     */
    ArrayList<DrivingSessionLocation> drivingSessionLocations = new ArrayList<>();
    /**
     * Session start in epoch seconds from the launching intent, or 0 when the extra is absent;
     * onResume measures wall-clock elapsed time against it.
     */
    private Integer timestampStartedAt = null;

    Timer drivingTimer;
    /**
     * Records whether drivingTimer is currently scheduled, because startStopDrivingTimer toggles
     * on this flag instead of taking a target state.
     */
    private boolean isTimerActive = false;

    /**
     * Set only when incrementTime hits the time cap, and forwarded so the next screen can tell a
     * capped session from a user-ended one.
     */
    private boolean isMaxTimeExceeded = false;
    /**
     * Elapsed seconds, raised by the timer thread and by onResume's wall-clock catch-up, and
     * clamped to 7200.
     */
    private int drivingTime = 0;
    private double drivingKm = 0.0;
    /**
     * Running sum of the tracker's "locationDiff" values, in metres since drivingKm is this value
     * divided by 1000.
     */
    private float traveledDistance = 0.0f;

    /**
     * The coordinates extra is sent as an explicit null String. finish() removes this screen, so
     * the user cannot come back to a session that has already been handed off.
     */
    private void askAfterSessionInfo() {
        Intent intent = new Intent(this, DriveTracked1Activity.class);
        intent.putExtra("coordinates", (String) null);
        intent.putExtra("DrivingSession", transferredDrivingSession);
        intent.putExtra("drivingTime", drivingTime);
        intent.putExtra("drivingKm", drivingKm);
        intent.putExtra("traveledDistance", traveledDistance);

        intent.putExtra("isMaxTimeExceeded", isMaxTimeExceeded);
        intent.putExtra("DrivingSessionLocation", drivingSessionLocations);

        startActivity(intent);
        finish();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code returns false, and a
     * user-resolvable code also shows the Play Services dialog. onCreate uses the result to decide
     * whether to create the tracker intent.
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
     * Pauses the session behind a two-choice dialog. "Continue" calls startTracking, which
     * restarts the timer, service and receiver. "End" goes to askAfterSessionInfo with the current
     * totals.
     */
    private void endSessionTapped() {

        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(DriveTrackActivity.this);
        confirmationDialog.setTitle("Session Paused");
        confirmationDialog.setMessage("You can end session or resume driving");

        confirmationDialog.setPositiveButton("CONTINUE TO DRIVE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DriveTrackActivity.this.startTracking();
            }
        });

        confirmationDialog.setNegativeButton("END SESSION NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DriveTrackActivity.this.askAfterSessionInfo();
            }
        });

        confirmationDialog.show();

        // show() returns at once, so tracking stops while the dialog is still on screen; time
        // spent deciding is not counted by the timer.
        stopTracking();
    }

    /**
     * Called from the broadcast receiver for each fix. Fixes with speed zero or below are dropped
     * entirely: no distance, no storage, no upload. For example, three moving fixes with
     * locationDiff 400, 350 and 250 give traveledDistance 1000 and a label of "1.00 km".
     */
    private void handleReceivedLocation(Intent intent) {
        DrivingSessionLocation drivingSessionLocation = intent.getParcelableExtra("DrivingSessionLocation");

        // Distance from the previous fix as computed by the tracker; 0 when the extra is missing,
        // which leaves the total unchanged.
        float distance = intent.getFloatExtra("locationDiff", 0f);
        if(drivingSessionLocation.speed > 0) {
            // Camera moves wait until onMapReady has stored the map; earlier fixes still count
            // toward distance.
            if (mapTrack != null) {
                LatLng latLng = new LatLng(drivingSessionLocation.lat, drivingSessionLocation.lon);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15f);
                mapTrack.animateCamera(cameraUpdate);
            }

            traveledDistance += distance;
            drivingKm = traveledDistance / 1000;
            textTrackDistance.setText(String.format("%.2f km", drivingKm));

            drivingSessionLocations.add(drivingSessionLocation);

            final HashMap<String, Object> fields = new HashMap<>();
            fields.put("speed_mps", drivingSessionLocation.speed);
            fields.put("lat", drivingSessionLocation.lat);
            fields.put("lon", drivingSessionLocation.lon);

            // Sends speed, latitude and longitude for this session without waiting; the callback
            // bodies are empty, so the outcome does not affect the local list that reaches the
            // next screen.
            L2pApp.retrofit.create(AppService.class)
                    .learner_logSessionCoordinate(AppHelper.signInValue("id"), transferredDrivingSession.id, AppHelper.authHeader(), fields)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                        {

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t)
                        {

                        }
                    });
        }
    }

    /**
     * Runs on the Timer thread once per second and shares the activity lock with stopTracking and
     * onResume's update of drivingTime. Only the label updates are posted to the UI thread.
     */
    private synchronized void incrementTime() {
        drivingTime++;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable reads drivingTime when it runs, not when it was posted, so it can
                // show a later value such as the clamped 7200.
                textTrackTime.setText(AppHelper.formatTime(drivingTime));

                // Average speed comes from AppHelper.formatSpeed using total km and total seconds.
                int speed = AppHelper.formatSpeed(drivingKm, drivingTime);
                textTrackSpeed.setText(Integer.toString(speed) + " km/h");
            }
        });

        // On the tick that reaches 7201 the count is clamped back to 7200, tracking stops, the
        // flag is set and the session is handed off, all from the timer thread.
        if(drivingTime > 7200) {
            drivingTime = 7200;

            stopTracking();
            isMaxTimeExceeded = true;

            askAfterSessionInfo();
        }
    }

    /**
     * Toggles the timer. Starting schedules a task with zero delay and a 1000 ms period, so the
     * first second is counted immediately. Stopping cancels the Timer, and a cancelled Timer
     * cannot be rescheduled, so each start creates a new one.
     */
    private void startStopDrivingTimer() {
        if(!isTimerActive) {
            isTimerActive = true;

            drivingTimer = new Timer();
            drivingTimer.schedule( new TimerTask() {
                @Override
                public void run() {
                    incrementTime();
                }
            },0,1000);
        } else {
            isTimerActive = false;
            drivingTimer.cancel();
        }
    }

    /**
     * Assumes the timer is stopped, because startStopDrivingTimer toggles. The receiver listens
     * for LocationTracker.BROADCAST_ACTION so fixes from the service reach handleReceivedLocation.
     */
    private void startTracking() {
        startStopDrivingTimer();

        if(intentLocationTracker != null) {
            startService(intentLocationTracker);
        }

        registerReceiver(broadcastReceiver, new IntentFilter(LocationTracker.BROADCAST_ACTION));
    }

    /**
     * Tolerates repeat calls: the timer is toggled only when active, and the unregister exception
     * is caught. This covers a pause followed by onDestroy, or a denied permission where
     * startTracking never ran.
     */
    private synchronized void stopTracking() {
        if(isTimerActive) {
            startStopDrivingTimer();
        }

        try {
            if(broadcastReceiver != null) {
                // Android throws IllegalArgumentException when the receiver is not currently
                // registered.
                unregisterReceiver(broadcastReceiver);
            }
        } catch (IllegalArgumentException ex) {
            // receiver was not registered
        }

        if(intentLocationTracker != null) {
            stopService(intentLocationTracker);
        }
    }

    /**
     * Created with the activity, so it is non-null whenever start or stop runs.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DriveTrackActivity.this.handleReceivedLocation(intent);
        }
    };

    /**
     * Wired to the end-session button by the view binding.
     */
    @OnClick(R.id.button_end_session)
    public void buttonEndSessionTapped(Button button) {
        this.endSessionTapped();
    }

    /**
     * Empty body, so back does nothing. A session leaves this screen only through the end dialog
     * or the time cap.
     */
    @Override
    public void onBackPressed() {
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
        // Defaults to 0 when the launching intent has no start time.
        timestampStartedAt = intent.getIntExtra("timestampStartedAt", 0);


        // Each photo loads only when its person and path are non-null and the path is non-empty.
        // The supervisor photo goes into imageProfile2 and the learner photo into imageProfile. A
        // 100×100 image with 50 px corner radius renders as a circle.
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

        // Shows "0.00 km" before the first fix arrives.
        textTrackDistance.setText(String.format("%.2f km", drivingKm));

        // Must run before the permission branch so that startTracking finds the tracker intent.
        if(checkPlayServices()) {
            intentLocationTracker = new Intent(this, LocationTracker.class);
        }

        // Tracking starts here when either fine or coarse location is granted. Otherwise only
        // coarse is requested, and tracking waits for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION);
        }
        else {
            startTracking();
        }

        // The map arrives asynchronously in onMapReady; until then fixes skip the camera update.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_track);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Once stored, the map receives camera moves from handleReceivedLocation.
        this.mapTrack = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION) {
            // Exactly one result is expected because only coarse location was requested.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTracking();
            }
        }
    }

    /**
     * Catches drivingTime up to wall-clock time since the start, raising it but never lowering it.
     * For example, a start of 1000 and now 1600 give diff 600, so a count of 540 becomes 600. A
     * diff of zero or below is ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Epoch seconds cast to int to match the int start timestamp.
        int seconds = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        int diff = seconds - timestampStartedAt;

        // Shares the lock with incrementTime so the timer thread cannot interleave with this
        // read-compare-write.
        synchronized (this) {
            if(diff > 0) {
                if(diff > drivingTime) {
                    drivingTime = diff;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the timer, receiver and service when the screen goes away, even if the session
        // was only paused.
        stopTracking();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
