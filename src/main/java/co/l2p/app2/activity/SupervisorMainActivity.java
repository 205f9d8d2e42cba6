/*
 * Drives a supervisor's home screen: it polls the server for a learner's pending session request,
 * shows the request in a panel, and lets the supervisor approve it. onResume loads the request
 * once and starts a five-second timer that fetches again through readSessionApproval and
 * loadDrive. onPause stops the timer and unregisters the receiver. Each fetch sets approvalType
 * and pendingSession and then calls prepareApproval to redraw. The approve button sends a start or
 * end call chosen by approvalType, then clears pendingSession. The drawer opens the other screens,
 * and sign-out clears stored tokens before it returns to the login screen.
 */
package co.l2p.app2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.DrivingSession;
import co.l2p.app2.model.DrivingSessionResultDTO;
import co.l2p.app2.model.PendingSessionDTO;
import co.l2p.app2.model.UserLearningGoal;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupervisorMainActivity extends BaseActivity
                implements NavigationView.OnNavigationItemSelectedListener
{
    private static final String TAG = "SupervisorMainActivity";

    /**
     * These fields are bound by ButterKnife.bind in onCreate. They are not private because the
     * generated SupervisorMainActivity_ViewBinding assigns them directly.
     */
    @BindView(R.id.layout_drive_approve_start) LinearLayout layoutDriveApproveStart;
    @BindView(R.id.layout_drive_approve_end) LinearLayout layoutDriveApproveEnd;
    @BindView(R.id.text_drive_approve_status)TextView textDriveApproveStatus;
    @BindView(R.id.text_car) TextView textCar;
    @BindView(R.id.text_odometer_start) TextView textOdometerStart;
    @BindView(R.id.text_odometer_end) TextView textOdometerEnd;
    @BindView(R.id.text_road) TextView textRoad;
    @BindView(R.id.text_weather) TextView textWeather;
    @BindView(R.id.text_traffic) TextView textTraffic;
    @BindView(R.id.text_goal) TextView textGoal;
    @BindView(R.id.button_approve_session) Button buttonApproveSession;

    /**
     * A new receiver is created in each onResume and unregistered in onPause, so each registration
     * is matched by one unregister call.
     */
    private BroadcastReceiver mReceiver;
    /**
     * A new Timer is created each time polling starts and is cancelled when it stops. A cancelled
     * Timer cannot take new tasks, so it is never reused.
     */
    Timer sessionApprovalTimer;
    /**
     * Holds the request currently shown. Null means there is nothing to approve; both
     * prepareApproval and the approve button check it before reading approvalType.
     */
    DrivingSession pendingSession;
    /**
     * Compared against "start" and "end". It is written on every successful fetch, even one that
     * carries no session.
     */
    String approvalType;
    /**
     * Guards both directions of periodicallyReadSessionApproval. A second "start" does not create
     * a second timer, and a "stop" before any start does not touch a null timer.
     */
    Boolean polling = false;
    Boolean sessionActive = false;

    /**
     * Fetches the pending request. A successful response with a session that has an id replaces
     * pendingSession and redraws the panel; one without clears it, so a request that was withdrawn
     * or handled elsewhere goes away. A failed fetch leaves the current panel as it is.
     */
    private void loadDrive() {
        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<PendingSessionDTO> call = service.supervisor_readPendingSession(
                        AppHelper.signInValue("id"),
                        AppHelper.authHeader());

        call.enqueue(new Callback<PendingSessionDTO>() {
            @Override
            public void onResponse(Call<PendingSessionDTO> call, Response<PendingSessionDTO> response) {
                if(response.isSuccessful()) {
                    PendingSessionDTO dto = response.body();
                    // approvalType is stored before the session is checked. When the body has no
                    // session, prepareApproval ignores the stored value because pendingSession is
                    // null.
                    approvalType = dto.approvalType;

                    // Both branches end in prepareApproval; this check only decides whether the
                    // fetched session is kept.
                    if(dto.session != null && dto.session.id != null){
                        pendingSession = dto.session;
                        prepareApproval();
                    }
                    else {
                        pendingSession = null;
                        prepareApproval();
                    }

                }
            }

            @Override
            public void onFailure(Call<PendingSessionDTO> call, Throwable t) {
            }
        });
    }

    /**
     * Only the exact string "start" begins polling; any other value stops it. onResume passes
     * "start" and onPause passes "stop".
     */
    private void periodicallyReadSessionApproval(String action){
        if(action.equals("start")){
            if(!polling){
                polling = true;
                sessionApprovalTimer = new Timer();
                // A delay of 0 and a period of 5 * 1000 ms make the first read run at once and the
                // next ones every five seconds, on the Timer's own thread rather than the UI
                // thread.
                sessionApprovalTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        readSessionApproval();
                    }
                }, 0, 5 * 1000);
            }
        }
        else{
            if(polling){
                polling = false;
                // cancel stops all future runs of the task. The flag is cleared first so that the
                // next "start" builds a fresh timer.
                sessionApprovalTimer.cancel();
            }
        }
    }

    /**
     * Resets the panel to the no-request state and a grey button first, then fills in only the
     * section that matches approvalType. Values left over from an earlier request therefore stay
     * hidden.
     */
    private void prepareApproval(){
        textDriveApproveStatus.setText("There is no pending session request!");
        layoutDriveApproveStart.setVisibility(View.GONE);
        layoutDriveApproveEnd.setVisibility(View.GONE);
        buttonApproveSession.setBackgroundResource(R.drawable.bg_rounded_grey);

        if(pendingSession != null){
            // approvalType must be non-null whenever pendingSession is set, because equals is
            // called on it here.
            if(approvalType.equals("start")){
                textDriveApproveStatus.setText("Learner wants to start session with the information below");
                layoutDriveApproveStart.setVisibility(View.VISIBLE);
                layoutDriveApproveEnd.setVisibility(View.GONE);

                // Without a car, the car line is left unchanged rather than cleared.
                if(pendingSession.car != null){
                    textCar.setText(pendingSession.car.name + " (" + pendingSession.car.registrationNo + ")");
                }

                textOdometerStart.setText(Integer.toString(pendingSession.odometerStart));
            }
            else if(approvalType.equals("end")){
                textDriveApproveStatus.setText("Learner wants to end session with the information below");
                layoutDriveApproveStart.setVisibility(View.GONE);
                layoutDriveApproveEnd.setVisibility(View.VISIBLE);

                textOdometerEnd.setText(Integer.toString(pendingSession.odometerEnd));
                // Each condition list is joined with ", ". For example, ["Wet", "Dark"] shows as
                // "Wet, Dark", and an empty list shows an empty line.
                textRoad.setText(TextUtils.join(", ", pendingSession.roadConditions));
                textTraffic.setText(TextUtils.join(", ", pendingSession.trafficConditions));
                textWeather.setText(TextUtils.join(", ", pendingSession.weatherConditions));

                // Learning Goals String
                List<String> stringList=new ArrayList<>();
                // Goals with no learningGoal or no title are skipped. Three goals where one lacks
                // a title show as two titles joined by ", ".
                if(pendingSession.learningGoals != null) {
                    for (int i = 0; i < pendingSession.learningGoals.size(); i++) {
                        UserLearningGoal goal = pendingSession.learningGoals.get(i);
                        if(goal.learningGoal != null && goal.learningGoal.title != null) {
                            stringList.add(goal.learningGoal.title);
                        }
                    }
                }
                textGoal.setText(TextUtils.join(", ", stringList));
            }

            // The tertiary background marks that a request is on screen. It is set for any
            // non-null pendingSession, even when approvalType matches neither branch.
            buttonApproveSession.setBackgroundResource(R.drawable.bg_rounded_tertiary);
        }
    }

    /**
     * The timer task's entry point. It runs on the timer thread, but loadDrive only enqueues the
     * call, and the view changes happen in the call's callback.
     */
    private void readSessionApproval(){
        loadDrive();
    }

    /**
     * Clears the stored device token preferences, then tells the server through updateDeviceToken.
     * Success and failure both lead to signOutCallback, so sign-out always finishes even when the
     * server call fails.
     */
    private void signOut(){
        SharedPreferences deviceTokenPreferences = getSharedPreferences("deviceToken", MODE_PRIVATE);
        SharedPreferences.Editor deviceTokenEditor = deviceTokenPreferences.edit();
        deviceTokenEditor.clear();
        deviceTokenEditor.apply();

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> call = service.updateDeviceToken(
                AppHelper.authHeader(), AppHelper.deviceToken());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                signOutCallback();
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                signOutCallback();
            }
        });
    }

    /**
     * Removes the stored access token, opens the login screen, and finishes this activity so it is
     * no longer on the back stack.
     */
    private void signOutCallback(){
        SharedPreferences pref = getSharedPreferences("accessToken", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Does nothing when no request is pending. A "start" request posts learner_id, car_id and
     * odometer_start; an "end" request posts an empty map. On success the panel is reset and a
     * confirmation dialog is shown. A rejected response shows a retry message. A network failure
     * only hides the progress dialog.
     */
    @OnClick(R.id.button_approve_session)
    public void buttonApproveSessionTapped(Button button) {
        if(pendingSession != null){
            if(approvalType.equals("start")) {
                HashMap<String, Object> values = new HashMap<>();
                // pendingSession.learner must be non-null here, since its id is read without a
                // check.
                values.put("learner_id", pendingSession.learner.id);
                values.put("car_id", pendingSession.carId);
                values.put("odometer_start", pendingSession.odometerStart);

                showProgressDialog();

                AppService service = L2pApp.retrofit.create(AppService.class);
                Call<DrivingSessionResultDTO> call = service.supervisor_startSession(
                        AppHelper.signInValue("id"),
                        pendingSession.id,
                        AppHelper.authHeader(),
                        values);

                call.enqueue(new Callback<DrivingSessionResultDTO>() {
                    @Override
                    public void onResponse(Call<DrivingSessionResultDTO> call, Response<DrivingSessionResultDTO> response) {
                        if(response.isSuccessful()) {
                            hideProgressDialog();

                            // Clearing the session locally shows the empty panel at once. A later
                            // poll can show it again if the server still reports it as pending.
                            pendingSession = null;
                            prepareApproval();

                            AlertDialog.Builder builder = new AlertDialog.Builder(SupervisorMainActivity.this);
                            builder.setTitle("Session started");
                            builder.setMessage("Session has just started. Session logging will continue with learner's mobile device. You may close your app.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                        else {
                            hideProgressDialog();
                            showMessage("Please try again", "The start of this session could not be approved.");
                        }
                    }

                    @Override
                    public void onFailure(Call<DrivingSessionResultDTO> call, Throwable t) {
                        hideProgressDialog();
                    }
                });
            }
            else if(approvalType.equals("end")) {
                // The end call carries no values beyond the supervisor id, the session id and the
                // auth header.
                HashMap<String, Object> values = new HashMap<>();

                showProgressDialog();

                AppService service = L2pApp.retrofit.create(AppService.class);
                Call<DrivingSessionResultDTO> call = service.supervisor_endSession(
                        AppHelper.signInValue("id"),
                        pendingSession.id,
                        AppHelper.authHeader(),
                        values);

                call.enqueue(new Callback<DrivingSessionResultDTO>() {
                    @Override
                    public void onResponse(Call<DrivingSessionResultDTO> call, Response<DrivingSessionResultDTO> response) {
                        if(response.isSuccessful()) {
                            hideProgressDialog();

                            pendingSession = null;
                            prepareApproval();

                            AlertDialog.Builder builder = new AlertDialog.Builder(SupervisorMainActivity.this);
                            builder.setTitle("Session complete");
                            builder.setMessage("Session has just ended. Thank you.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                        else {
                            hideProgressDialog();
                            showMessage("Please try again", "The end of this session could not be approved.");
                        }
                    }

                    @Override
                    public void onFailure(Call<DrivingSessionResultDTO> call, Throwable t) {
                        hideProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Back first closes an open drawer and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView, because the bindings look up views in the
        // layout that call inflates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ButterKnife.bind(this);

        // The toolbar is installed as the action bar when the theme gives none (NoActionBar); with a
        // window action bar, setSupportActionBar would throw, so the block is skipped.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = findViewById(R.id.button_drive);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState matches the icon
        // to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header is inflated here at runtime, so its views are looked up through hView rather
        // than through the activity.
        View hView = navigationView.inflateHeaderView(R.layout.nav_header_learner_main);
        TextView textNavName = hView.findViewById(R.id.text_nav_name);
        ImageView imageNavProfile = hView.findViewById(R.id.image_nav_profile);
        TextView textNavVersion = hView.findViewById(R.id.text_nav_version);

        textNavName.setText(AppHelper.signInValue("name"));

        textNavVersion.setText("V 2.0 " + Integer.toString(180409172));

        String photoProfile = AppHelper.signInValue("photo_profile");
        // signInValue("photo_profile") must not return null, because isEmpty is called on it. The
        // image is resized to 200x200 and centre-cropped, and a corner radius of 100 (half of 200)
        // with margin 0 turns the square into a circle.
        if(!photoProfile.isEmpty()) {
            Picasso.with(this)
                    .load(AppHelper.uriS3(photoProfile))
                    .resize(200, 200)
                    .transform(new RoundedCornersTransformation(100,0))
                    .centerCrop()
                    .into(imageNavProfile);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_s_drive) {

        } else if (id == R.id.nav_s_learners) {
            Intent intent = new Intent(this, LearnersActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_s_learning_goals) {
            Intent intent = new Intent(this, LearningGoalsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_s_cars) {
            Intent intent = new Intent(this, CarsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_s_profile) {
            Intent intent = new Intent(this, SignUpFormActivity.class);
            intent.putExtra("userTypeString", "supervisor");
            intent.putExtra("isEditing", true);
            startActivity(intent);

        } else if (id == R.id.nav_s_help) {
            Intent intent = new Intent(this, HelpWebActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_s_sign_out) {
            signOut();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onPause() {
        // Stopping the timer here means no fetch or panel redraw runs while the screen is not
        // visible.
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        periodicallyReadSessionApproval("stop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads the request at once so the panel is up to date before the polling timer starts.
        loadDrive();

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            }
        };

        // One receiver is registered under two filters. The single unregisterReceiver call in
        // onPause removes both registrations.
        IntentFilter filter = new IntentFilter("learner_session_start_request");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        filter = new IntentFilter("learner_session_end_request");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        periodicallyReadSessionApproval("start");
    }
}
