/*
 * Loads the signed-in learner's logbook once per creation and fills the list through this class
 * acting as the Retrofit callback. The list and the empty-state layout are swapped according to
 * the loaded sessions. A list tap fetches that single session with a second request and shows its
 * fields as text in a message dialog. The export button sends a separate request, and its result
 * is shown as a message. Each request shows the progress dialog, and each callback hides it on
 * both success and failure.
 */
package co.l2p.app2.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.l2p.app2.R;
import co.l2p.app2.adapter.DrivingSessionsAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AnswerCallback;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.DrivingSession;
import co.l2p.app2.model.DrivingSessionDTO;
import co.l2p.app2.model.DrivingSessionsDTO;
import co.l2p.app2.model.UserLearningGoal;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The learner's logbook: the completed driving sessions, each of which can be opened for its
 * details, and an export of the whole logbook. There is no binder for this screen, so its views
 * are looked up directly.
 */
public class LogbookActivity extends BaseActivity
        implements DrivingSessionsAdapter.DrivingSessionsAdapterListener, Callback<DrivingSessionsDTO> {
    private static final String TAG = "LogbookActivity";

    /**
     * Looked up in onCreate; exactly one of the list and the empty layout is made visible by
     * updateEmptyView.
     */
    RecyclerView mainRecyclerView;
    LinearLayout layoutEmpty;
    private DrivingSessionsAdapter drivingSessionsAdapter;
    /**
     * The last loaded logbook, or null after a failure; updateEmptyView reads it to choose which
     * view to show.
     */
    DrivingSessionsDTO logbook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logbook);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Logbook");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mainRecyclerView = findViewById(R.id.recycler_view_main);
        layoutEmpty = findViewById(R.id.layout_empty);
        Button buttonExport = findViewById(R.id.button_export_logbook);
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportLogbook();
            }
        });

        mainRecyclerView.setHasFixedSize(true);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only called from onCreate, so the list is not refreshed when the user returns to this
     * screen.
     */
    private void loadData() {
        Call<DrivingSessionsDTO> call = L2pApp.retrofit.create(AppService.class).learner_readLogbook(
                AppHelper.signInValue("id"),
                AppHelper.authHeader()
        );
        call.enqueue(this);
        showProgressDialog();
    }

    protected void updateEmptyView() {
        // A null logbook, a null session list and an empty list all count as empty.
        if (logbook == null || logbook.sessions == null || logbook.sessions.isEmpty()) {
            mainRecyclerView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mainRecyclerView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(Call<DrivingSessionsDTO> call, Response<DrivingSessionsDTO> response) {
        // An unsuccessful response leaves logbook and both views as they were, so the empty layout
        // is not shown in that case.
        if (response.isSuccessful()) {
            logbook = response.body();
            updateEmptyView();
            if (logbook != null) {
                drivingSessionsAdapter = new DrivingSessionsAdapter(logbook, getApplicationContext(), this);
                mainRecyclerView.setAdapter(drivingSessionsAdapter);
            }
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<DrivingSessionsDTO> call, Throwable t) {
        hideProgressDialog();
        // Clearing the logbook makes updateEmptyView show the empty layout.
        logbook = null;
        updateEmptyView();
    }

    /**
     * Reads the one session and shows its details in a dialog.
     */
    @Override
    public void onClickDrivingSessionListItem(String sessionId) {
        showProgressDialog();
        // Uses the overload of learner_readLogbook that also takes a session id and returns a
        // single session.
        Call<DrivingSessionDTO> call = L2pApp.retrofit.create(AppService.class).learner_readLogbook(
                AppHelper.signInValue("id"),
                sessionId,
                AppHelper.authHeader()
        );
        call.enqueue(new Callback<DrivingSessionDTO>() {
            @Override
            public void onResponse(Call<DrivingSessionDTO> call, Response<DrivingSessionDTO> response) {
                hideProgressDialog();
                // A failed or empty answer closes the progress dialog and shows nothing.
                if (response.isSuccessful() && response.body() != null && response.body().session != null) {
                    showSession(response.body().session);
                }
            }

            @Override
            public void onFailure(Call<DrivingSessionDTO> call, Throwable t) {
                hideProgressDialog();
            }
        });
    }

    private void showSession(DrivingSession session) {
        List<String> lines = new ArrayList<>();
        // Only the date line is always added; each other line appears only when its fields are
        // non-null.
        lines.add("Date: " + AppHelper.formatGMT(session.startedAt, null));
        if (session.supervisor != null && session.supervisor.name != null) {
            lines.add("Supervisor: " + session.supervisor.name);
        }
        if (session.car != null) {
            lines.add("Car: " + session.car.name + " (" + session.car.registrationNo + ")");
        }
        if (session.duration != null) {
            lines.add("Time: " + AppHelper.formatTime(session.duration));
        }
        if (session.metersTravelled != null) {
            double km = AppHelper.mToKm(session.metersTravelled);
            // Formats to two decimals in the device's default locale, so a distance of 3.456 km
            // shows as "3.46 km".
            lines.add("Distance: " + String.format("%.2f km", km));
            // Average speed needs both distance and duration, so it is nested inside the distance
            // check.
            if (session.duration != null) {
                lines.add("Average speed: " + AppHelper.stringifyKmh(AppHelper.formatSpeed(km, session.duration)));
            }
        }
        if (session.odometerStart != null) {
            lines.add("Odometer start: " + session.odometerStart);
        }
        if (session.odometerEnd != null) {
            lines.add("Odometer end: " + session.odometerEnd);
        }
        if (session.roadConditions != null) {
            lines.add("Road: " + TextUtils.join(", ", session.roadConditions));
        }
        if (session.weatherConditions != null) {
            lines.add("Weather: " + TextUtils.join(", ", session.weatherConditions));
        }
        if (session.trafficConditions != null) {
            lines.add("Traffic: " + TextUtils.join(", ", session.trafficConditions));
        }
        if (session.learningGoals != null) {
            List<String> goals = new ArrayList<>();
            for (UserLearningGoal goal : session.learningGoals) {
                // Goals with no nested goal or no title are skipped, and the line is left out if
                // none remain.
                if (goal.learningGoal != null && goal.learningGoal.title != null) {
                    goals.add(goal.learningGoal.title);
                }
            }
            if (!goals.isEmpty()) {
                lines.add("Learning goals: " + TextUtils.join(", ", goals));
            }
        }

        showMessage("Driving Session", TextUtils.join("\n", lines));
    }

    /**
     * Asks the server to export the logbook in the device's time zone and shows its message.
     */
    private void exportLogbook() {
        showProgressDialog();
        // Sends the device's offset from GMT in seconds, as a string, so the server can use the
        // local time zone.
        Call<ResponseBody> call = L2pApp.retrofit.create(AppService.class).learner_exportLogbook(
                AppHelper.signInValue("id"),
                AppHelper.authHeader(),
                Integer.toString(AppHelper.secondsFromGMT())
        );
        call.enqueue(new AnswerCallback() {
            @Override
            public void onAnswer(boolean success, String message) {
                hideProgressDialog();

                // Supplies a default text when the server gives no message, matching the success
                // flag.
                if (message == null) {
                    message = success ? "The logbook has been exported." : "The logbook could not be exported.";
                }

                showMessage(success ? "Logbook Export" : "Please try again", message);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the progress dialog and shows no message.
                hideProgressDialog();
            }
        });
    }
}
