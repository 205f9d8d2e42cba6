/*
 * Collects a learner's goals for a finished tracked drive, asks the server to end the session, and
 * waits for the supervisor to approve. onCreate reads the drive figures from the launching intent
 * and fetches the learner's goals, which fill the recycler through this class's own Callback
 * methods; the adapter pushes selections back into capturedSelectedLearningGoals. Tapping submit
 * sends the end request with those figures, while onResume starts a five-second timer that polls
 * the approval state and onPause stops it. When a poll reports success, polling stops, the
 * approved-end request goes out once, and a reply carrying a session clears the task and opens the
 * learner main screen.
 */
package co.l2p.app2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.adapter.LearningGoalsAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.DrivingSession;
import co.l2p.app2.model.DrivingSessionResultDTO;
import co.l2p.app2.model.LearningGoal;
import co.l2p.app2.model.LearningGoalsDTO;
import co.l2p.app2.model.UserLearningGoal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as both the goals adapter's listener and the Retrofit callback for the goals request, so
 * the onResponse and onFailure methods of this class handle only that request; the end and polling
 * requests use their own anonymous callbacks.
 */
public class DriveTracked2Activity extends BaseActivity
        implements LearningGoalsAdapter.LearningGoalsAdapterListener, Callback<LearningGoalsDTO>{
    private Context context;

    private LearningGoalsAdapter learningGoalsAdapter;
    @BindView(R.id.recycler_main) RecyclerView recyclerMain;
    /**
     * Read from the "DrivingSession" extra; readSessionApproval and endSessionApproved do nothing
     * unless it, its id and its supervisorId are all non-null.
     */
    private DrivingSession transferredDrivingSession;
    /**
     * Defaults to 0 when the extra is absent; sent as "duration" and combined with
     * transferredDrivingKm by AppHelper.formatSpeed for the average speed.
     */
    private int transferredDrivingTime;
    private double transferredDrivingKm;
    private String transferredOdometer;
    private List<String> capturedSelectedLearningGoals;

    /**
     * Truncated, not rounded, to whole meters at submit, so 1234.9 is sent as 1234.
     */
    private float transferredTraveledDistance;

    /**
     * These three lists are null when their extras are absent, and they are put into the request
     * map as received.
     */
    private ArrayList<String> transferredRoad;

    private ArrayList<String> transferredWeather;

    private ArrayList<String> transferredTraffic;
    /**
     * Sent as a decimal string rather than a number, so -5 goes out as "-5".
     */
    private int transferredDrivingTimeAdjustment;

    private BroadcastReceiver mReceiver;
    /**
     * A new Timer is made on every start because a cancelled Timer cannot schedule again.
     */
    Timer timer;
    /**
     * Keeps a second start from creating a second polling timer and keeps a stop that comes before
     * any start from cancelling a null timer.
     */
    Boolean periodicReadActive = false;
    /**
     * True while the approved request is in flight; endSessionApproved returns before sending
     * another while this is true.
     */
    Boolean endInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_tracked2);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Session Goal");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Intent intent = getIntent();
        transferredDrivingSession = intent.getParcelableExtra("DrivingSession");
        transferredDrivingTime = intent.getIntExtra("drivingTime", 0);
        transferredDrivingKm = intent.getDoubleExtra("drivingKm", 0);
        transferredOdometer = intent.getStringExtra("odometer");
        transferredTraveledDistance = intent.getFloatExtra("traveledDistance",0);
        transferredRoad = intent.getStringArrayListExtra("road");
        transferredWeather = intent.getStringArrayListExtra("weather");
        transferredTraffic = intent.getStringArrayListExtra("traffic");
        transferredDrivingTimeAdjustment = intent.getIntExtra("drivingTimeAdjustment", 0);
        // set up the learning goals recycler
        recyclerMain.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerMain.setLayoutManager(layoutManager);
        // The reply comes back to this activity's onResponse or onFailure, and both hide the
        // progress dialog shown just after the enqueue.
        Call<LearningGoalsDTO> call = L2pApp.retrofit.create(AppService.class).learner_learningGoals(
                AppHelper.signInValue("id"),
                AppHelper.authHeader()
        );
        call.enqueue(this);
        showProgressDialog();
    }

    @OnClick(R.id.button_submit_session)
    public void buttonSubmitSessionTapped(Button button) {
        // send request to supervisor for approval, display waiting screen
        if ((transferredDrivingSession.supervisorId != null) && (transferredDrivingSession.id != null)) {
            showProgressDialog("Waiting Supervisor Approval");
            // hide the dialog after 30 seconds
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideProgressDialog();
                }
            }, 30 * 1000);

            int metersTraveled = (int) transferredTraveledDistance;
            // AppHelper.formatSpeed turns the distance in km and the driving time into the integer
            // sent as "average_speed".
            int averageSpeed = AppHelper.formatSpeed(transferredDrivingKm, transferredDrivingTime);
            HashMap<String, Object> data = new HashMap<>();
            data.put("supervisor_id", transferredDrivingSession.supervisorId);
            data.put("average_speed", averageSpeed);
            data.put("duration", transferredDrivingTime);
            data.put("meters_travelled", metersTraveled);
            data.put("odometer_end", transferredOdometer);
            data.put("road_conditions", transferredRoad);
            data.put("weather_conditions", transferredWeather);
            data.put("traffic_conditions", transferredTraffic);
            data.put("duration_adjustment", Integer.toString(transferredDrivingTimeAdjustment));
            // Stays null until the adapter reports a selection through
            // onSelectedLearningGoalsChanged, so an untouched list sends null goals.
            data.put("learning_goals", capturedSelectedLearningGoals);

            Call<DrivingSessionResultDTO> call = L2pApp.retrofit.create(AppService.class).learner_endSession(
                    AppHelper.signInValue("id"),
                    transferredDrivingSession.id,
                    AppHelper.authHeader(),
                    data
            );
            call.enqueue(new Callback<DrivingSessionResultDTO>() {
                @Override
                public void onResponse(Call<DrivingSessionResultDTO> call, Response<DrivingSessionResultDTO> response) {
                    // On success the waiting dialog stays up until polling sees approval or the
                    // 30-second timer hides it; an error status or a network failure hides it at
                    // once.
                    if (response.isSuccessful()) {
                        if (response.body().driving_session != null) {
                        }
                    } else {
                        hideProgressDialog();
                    }
                }
                @Override
                public void onFailure(Call<DrivingSessionResultDTO> call, Throwable t) {
                    hideProgressDialog();
                }
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow closes this screen like Back; the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Call<LearningGoalsDTO> call, Response<LearningGoalsDTO> response) {
        // On an error status no adapter is set and the list stays empty; the dialog is hidden in
        // either case.
        if (response.isSuccessful()) {
            LearningGoalsDTO learningGoalsMain = response.body();
            // The null second argument and the "collect" and "learner" modes control how the
            // adapter shows items; the adapter reports selections back through
            // onSelectedLearningGoalsChanged.
            learningGoalsAdapter = new LearningGoalsAdapter(
                    learningGoalsMain,
                    null,
                    getApplicationContext(),
                    this,
                    "collect",
                    "learner"
            );
            recyclerMain.setAdapter(learningGoalsAdapter);
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<LearningGoalsDTO> call, Throwable t) {
        hideProgressDialog();
    }

    @Override
    public void onClickLearningGoalListItem(
            LearningGoal selectedLearningGoal,
            UserLearningGoal userLearningGoal
    ) {
    }

    @Override
    public void onSelectedLearningGoalsChanged(List<String> capturedSelectedLearningGoals) {
        // Stores the adapter's list as given; both end requests read this field when their request
        // maps are built.
        this.capturedSelectedLearningGoals = capturedSelectedLearningGoals;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // monitor for "supervisor_session_end_approval"
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {}
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mReceiver,
                new IntentFilter("supervisor_session_end_approval")
        );
        // The timer's first run has no delay, so a read request goes out right away on each
        // resume.
        periodicallyReadSessionApproval("start");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // While the screen is paused no approval is read; polling starts again on the next
        // onResume.
        periodicallyReadSessionApproval("stop");
    }

    private void endSessionApprovedIntent() {
        Intent intent = new Intent(DriveTracked2Activity.this, LearnerMainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the main screen
        // cannot return to the drive screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    /**
     * Runs on a callback from the polling request; polling stops first, and endInProgress keeps
     * polls already in flight from starting a second end request.
     */
    private void endSessionApproved() {
        if ((transferredDrivingSession != null) && (transferredDrivingSession.id != null) && (transferredDrivingSession.supervisorId != null)) {
            periodicallyReadSessionApproval("stop");
            hideProgressDialog();
            if (endInProgress) {
                return;
            }
            endInProgress = true;
            HashMap<String, Object> data = new HashMap<>();
            data.put("supervisor_id", transferredDrivingSession.supervisorId);
            data.put("learning_goals", capturedSelectedLearningGoals);

            Call<DrivingSessionResultDTO> call = L2pApp.retrofit.create(AppService.class).learner_endSessionApproved(
                    AppHelper.signInValue("id"),
                    transferredDrivingSession.id,
                    AppHelper.authHeader(),
                    data
            );
            call.enqueue(new Callback<DrivingSessionResultDTO>() {
                @Override
                public void onResponse(Call<DrivingSessionResultDTO> call, Response<DrivingSessionResultDTO> response) {
                    // A successful reply whose body has no driving_session leaves endInProgress
                    // set and the screen in place, so no further approved-end request goes out.
                    if (response.isSuccessful()) {
                        if (response.body().driving_session != null) {
                            endSessionApprovedIntent();
                        }
                    } else {
                        // Resetting the flag permits a retry, but polling was stopped above, so
                        // the next attempt comes only after onPause and onResume restart it.
                        endInProgress = false;
                        hideProgressDialog();
                    }
                }
                @Override
                public void onFailure(Call<DrivingSessionResultDTO> call, Throwable t) {
                    endInProgress = false;
                    hideProgressDialog();
                }
            });
        }
    }

    // polls the approval state every 5 seconds while started
    private void periodicallyReadSessionApproval(String op) {
        // Any op other than "start" counts as stop.
        if (op.equals("start")) {
            if (!periodicReadActive) {
                periodicReadActive = true;
                timer = new Timer();
                // A delay of 0 and a period of 5000 ms mean a read at once and then every 5
                // seconds; the task only enqueues the request off the timer thread, and Retrofit
                // delivers the reply on the main thread on Android, which is where
                // endSessionApproved runs.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        readSessionApproval();
                    }
                },0,5000);
            }
        } else {
            if (periodicReadActive) {
                periodicReadActive = false;
                // Cancelling stops future ticks but not reads already enqueued, so a late success
                // can still call endSessionApproved; endInProgress blocks a second end request.
                timer.cancel();
            }
        }
    }
    private void readSessionApproval() {
        if ((transferredDrivingSession != null) && (transferredDrivingSession.id != null) && (transferredDrivingSession.supervisorId != null)) {
            // "end" picks the end-of-session approval, and the supervisor id is passed along with
            // the session id.
            Call<ResponseBody> call = L2pApp.retrofit.create(AppService.class).learner_readSessionApproval(
                    AppHelper.signInValue("id"),
                    transferredDrivingSession.id,
                    "end",
                    AppHelper.authHeader(),
                    transferredDrivingSession.supervisorId
            );
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-success HTTP status has no body; like a false "success", it keeps
                    // polling.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    try {
                        // The body is read once into a string; a read error lands in the
                        // IOException branch and polling goes on.
                        String responseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // Only a present, true "success" ends the session: {"success":true} calls
                        // endSessionApproved, while a false value, a missing key or malformed JSON
                        // leave the timer running.
                        if (jsonObject.has("success")) {
                            if (jsonObject.getBoolean("success") == true) {
                                endSessionApproved();
                            }
                        }
                    } catch (JSONException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Network failures are dropped; the next tick five seconds later tries again.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }
}
