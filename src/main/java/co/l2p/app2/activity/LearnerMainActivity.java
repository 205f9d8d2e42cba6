/*
 * Shows a learner's dashboard. On each resume it asks the server for the signed-in learner's
 * dashboard through Retrofit, and this activity, acting as the callback, fills the progress rings,
 * totals, notice text and one of three record-completion panels from the reply. A navigation
 * drawer and several buttons open other screens; the drawer's dashboard item reloads the data
 * instead. Sign-out clears stored tokens, tells the server, then returns to login, and an error
 * reply whose body holds status_code 401 takes the same path. The most recent dashboard call is
 * kept in a field so onDestroy can cancel it.
 */
package co.l2p.app2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.dashboard.DashboardDTO;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements Callback<DashboardDTO> itself, so replies to loadData arrive in this instance's
 * onResponse and onFailure; the sign-out request uses an anonymous callback instead.
 */
public class LearnerMainActivity extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        retrofit2.Callback<DashboardDTO> {

    private static final String TAG = "LearnerMainActivity";

    @BindView(R.id.text_name) TextView textName;
    @BindView(R.id.image_profile) ImageView imageProfile;
    @BindView(R.id.circle_progress_bar) ProgressBar progressHours;
    /**
     * progressNightHours gets dto.night.angle as it is, while progressNight, bound to the
     * _night_hours id, gets the same angle times six.
     */
    @BindView(R.id.circle_progress_bar_night) ProgressBar progressNightHours;
    @BindView(R.id.circle_progress_bar_night_hours) ProgressBar progressNight;
    @BindView(R.id.circle_progress_bar_goals) ProgressBar progressGoals;
    @BindView(R.id.text_total_hours) TextView textTotalHours;
    @BindView(R.id.text_total_night_hours) TextView textTotalNightHours;
    @BindView(R.id.text_total_learning_goals) TextView textTotalLearningGoals;

    /**
     * After a successful reply exactly one of these three panels is visible; onResponse chooses
     * which.
     */
    @BindView(R.id.layout_record_completion_submitted) LinearLayout layoutRecordCompletionSubmitted;
    @BindView(R.id.layout_record_completion_submittable) LinearLayout layoutRecordCompletionSubmittable;
    @BindView(R.id.layout_add_external_hours) LinearLayout layoutAddExternalHours;
    @BindView(R.id.noti_1) TextView textNoti1;

    private Call<DashboardDTO> dashboardCall;

    /**
     * Called from onResume and from the dashboard drawer item. Each call enqueues a new request
     * and shows the progress dialog, so overlapping calls can each end in a hideProgressDialog.
     * The latest request is kept so that onDestroy can cancel it.
     */
    private void loadData() {
        AppService service = L2pApp.retrofit.create(AppService.class);
        // A new Call is built on every load because a Retrofit Call can be enqueued only once; the
        // learner id and auth header are read from stored sign-in data at this moment.
        dashboardCall = service.learner_readDashboard(AppHelper.signInValue("id"), AppHelper.authHeader());
        dashboardCall.enqueue(this);
        showProgressDialog();
    }

    /**
     * The deviceToken preferences are cleared before authHeader() and deviceToken() are read for
     * the request, and the accessToken preferences are cleared only later, in signOutCallback.
     */
    private void signOut() {
        SharedPreferences.Editor editor = getSharedPreferences("deviceToken", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        AppService service = L2pApp.retrofit.create(AppService.class);
        // Success and failure both lead to signOutCallback, so sign-out completes even when the
        // server cannot be reached.
        service.updateDeviceToken(AppHelper.authHeader(), AppHelper.deviceToken()).enqueue(new retrofit2.Callback<ResponseBody>() {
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
     * Clears the accessToken preferences, opens LoginActivity and finishes this activity so that
     * Back from login does not return to the dashboard.
     */
    private void signOutCallback() {
        SharedPreferences.Editor editor = getSharedPreferences("accessToken", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * These three handlers are wired up by LearnerMainActivity_ViewBinding; each ignores its
     * Button argument and only starts another activity.
     */
    @OnClick(R.id.button_external_sessions)
    public void buttonExternalSessionsTapped(Button button) {
        Intent intent = new Intent(this, ExternalLogbookActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.button_record_completion_submit)
    public void buttonRecordCompletionSubmitTapped(Button button) {
        Intent intent = new Intent(this, RecordCompletionSubmitActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.button_safer_drivers_course)
    public void buttonSaferDriversCourseTapped(Button button) {
        Intent intent = new Intent(this, SaferDriversCourseActivity.class);
        startActivity(intent);
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does it leave the activity.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learner_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Must follow setContentView so the @BindView ids exist in the inflated layout; the bound
        // fields stay null before this call.
        ButterKnife.bind(this);

        // The toolbar is installed only when the theme gives no action bar (NoActionBar); with a
        // window action bar, setSupportActionBar would throw.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = findViewById(R.id.button_drive);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LearnerMainActivity.this, DriveActivity.class);
                startActivity(intent);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's home button to the drawer, and syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // inflateHeaderView adds a new header on each call, so it runs only once, here in
        // onCreate.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_learner_main);
        TextView sideTextTitle = headerView.findViewById(R.id.text_nav_name);
        ImageView sideImageProfile = headerView.findViewById(R.id.image_nav_profile);
        TextView sideTextVersion = headerView.findViewById(R.id.text_nav_version);

        sideTextTitle.setText(AppHelper.signInValue("name"));
        textName.setText(AppHelper.signInValue("name"));
        sideTextVersion.setText("V 2.0 " + Integer.toString(180409172));

        // The radius is half of each image's side (100 for the 200 px header image, 50 for the 100
        // px main image), which rounds the square crop to a circle.
        int corner = 100;
        int margin = 0;

        String photoProfile;
        photoProfile = AppHelper.signInValue("photo_profile");
        // An empty photo_profile value skips both image loads, leaving the image views as the
        // layout set them.
        if (!photoProfile.isEmpty()) {
            Picasso.with(this).load(AppHelper.uriS3(photoProfile)).resize(200, 200).transform(new RoundedCornersTransformation(corner, margin)).centerCrop().into(sideImageProfile);
        }

        corner = 50;
        margin = 0;

        if (!photoProfile.isEmpty()) {
            Picasso.with(this).load(AppHelper.uriS3(photoProfile)).resize(100, 100).transform(new RoundedCornersTransformation(corner, margin)).centerCrop().into(imageProfile);
        }
    }

    /**
     * Every item ends by closing the drawer and returning true; the dashboard item refreshes this
     * screen rather than opening a new one.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_l_dashboard) {
            loadData();
        } else if (id == R.id.nav_l_supervisors) {
            Intent intent = new Intent(this, SupervisorsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_l_drive) {
            Intent intent = new Intent(this, DriveActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_l_manual_entries) {
            Intent intent = new Intent(this, ExternalLogbookActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_l_logbook) {
            Intent intent = new Intent(this, LogbookActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_l_learning_goals) {
            Intent intent = new Intent(this, LearningGoalsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_l_cars) {
            Intent intent = new Intent(this, CarsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_l_profile) {
            // The profile item opens the sign-up form with extras userTypeString "learner" and
            // isEditing true.
            Intent intent = new Intent(this, SignUpFormActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("userTypeString", "learner");
            bundle.putBoolean("isEditing", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.nav_l_help) {
            Intent intent = new Intent(this, HelpWebActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_l_sign_out) {
            // The drawer still closes below while the sign-out request is in flight; the activity
            // finishes once that request ends.
            signOut();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Retrofit on Android delivers this on the main thread, so views are updated directly.
     * hideProgressDialog runs at the end on both the success and the error branch.
     */
    @Override
    public void onResponse(Call<DashboardDTO> call, Response<DashboardDTO> response) {
        if (response.isSuccessful()) {
            final DashboardDTO dto = response.body();

            // The update notice appears only when isAppUpdateRequired is non-null and true and a
            // message is present; OK just dismisses it, so the dashboard stays usable.
            if (dto.isAppUpdateRequired != null && dto.isAppUpdateRequired && dto.appUpdateMessage != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("L2P Team");
                builder.setMessage(dto.appUpdateMessage);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            // Submitted takes priority over submittable: when both are true, only the submitted
            // panel shows. When neither is true, only the add-external-hours panel shows.
            if (dto.isRecordCompletionSubmitted) {
                layoutAddExternalHours.setVisibility(View.GONE);
                layoutRecordCompletionSubmittable.setVisibility(View.GONE);
                layoutRecordCompletionSubmitted.setVisibility(View.VISIBLE);
            } else if (dto.isRecordCompletionSubmittable) {
                layoutAddExternalHours.setVisibility(View.GONE);
                layoutRecordCompletionSubmittable.setVisibility(View.VISIBLE);
                layoutRecordCompletionSubmitted.setVisibility(View.GONE);
            } else {
                layoutAddExternalHours.setVisibility(View.VISIBLE);
                layoutRecordCompletionSubmittable.setVisibility(View.GONE);
                layoutRecordCompletionSubmitted.setVisibility(View.GONE);
            }

            // Each section is applied only when present, so a section missing from the reply
            // leaves the values from an earlier load on screen.
            if (dto.all != null) {
                progressHours.setProgress(dto.all.angle);
                textTotalHours.setText(dto.all.hours.toString());
            }
            if (dto.night != null) {
                progressNightHours.setProgress(dto.night.angle);
                // For example, a night angle of 10 sets progressNightHours to 10 and progressNight
                // to 60; setProgress clamps each value to its bar's max.
                progressNight.setProgress(dto.night.angle*6);
                textTotalNightHours.setText(dto.night.hours.toString());
            }
            if (dto.day != null) {
            }
            if (dto.noti1 != null) {
                textNoti1.setText(dto.noti1);
            }
            if (dto.totalLearningGoals != null) {
                // The raw goal count is used as the progress value: 7 goals sets progress 7 and
                // the text "7".
                progressGoals.setProgress(dto.totalLearningGoals);
                textTotalLearningGoals.setText(dto.totalLearningGoals.toString());
            }
        } else {
            try {
                // An error reply body is parsed as JSON, and only a status_code field equal to 401
                // triggers sign-out; other codes, unreadable bodies and non-JSON text leave the
                // screen unchanged.
                String body = response.errorBody().string();
                JSONObject jObjError = new JSONObject(body);
                if (jObjError.has("status_code") && jObjError.getInt("status_code") == 401) {
                    signOut();
                }
            } catch (IOException e) {
            } catch (JSONException e) {
            }
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<DashboardDTO> call, Throwable t) {
        hideProgressDialog();
        Log.i(TAG, "onFailure: '// --------------------------------------------------");
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Only the latest dashboard call is cancelled. Retrofit then reports it through onFailure
        // rather than onResponse, so no view updates run for a destroyed activity.
        if (dashboardCall != null) {
            dashboardCall.cancel();
        }
        super.onDestroy();
    }

}
