/*
 * Requests the learning-goal list once, in onCreate, choosing the learner or supervisor endpoint
 * from the stored user type. The response is handled by this class as the Retrofit callback, which
 * builds a view-only adapter. The adapter reports taps back to this class, and a tap opens
 * LearningGoalActivity. The progress dialog shown at request time is hidden on every response and
 * on failure.
 */
package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import co.l2p.app2.R;
import co.l2p.app2.adapter.LearningGoalsAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.LearningGoal;
import co.l2p.app2.model.LearningGoalsDTO;
import co.l2p.app2.model.UserLearningGoal;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the learning goals for the signed-in learner or supervisor; tapping a goal opens it in
 * LearningGoalActivity. There is no binder for this screen, so its view is looked up directly.
 */
public class LearningGoalsActivity extends BaseActivity
        implements LearningGoalsAdapter.LearningGoalsAdapterListener, Callback<LearningGoalsDTO> {
    private static final String TAG = "LearningGoalsActivity";

    /**
     * Looked up in onCreate; it gets an adapter only after a successful response with goals.
     */
    RecyclerView mainRecyclerView;
    private LearningGoalsAdapter learningGoalsAdapter;
    /**
     * "learner" for user type "1", otherwise "supervisor"; picks the request and the adapter mode.
     */
    private String userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_goals);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Learning Goals");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mainRecyclerView = findViewById(R.id.recycler_view_main);
        mainRecyclerView.setHasFixedSize(true);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Any stored type other than "1" is treated as supervisor.
        userType = AppHelper.signInValue("user_type").equals("1") ? "learner" : "supervisor";

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<LearningGoalsDTO> call;
        if (userType.equals("learner")) {
            call = service.learner_learningGoals(AppHelper.signInValue("id"), AppHelper.authHeader());
        } else {
            call = service.supervisor_learningGoals(AppHelper.signInValue("id"), AppHelper.authHeader());
        }
        // The progress dialog is shown right after the call is queued; the callback runs later,
        // after onCreate has returned.
        call.enqueue(this);
        showProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Call<LearningGoalsDTO> call, Response<LearningGoalsDTO> response) {
        // An unsuccessful response, an empty body or a null goal list leaves the list without an
        // adapter and shows no message.
        if (response.isSuccessful()) {
            LearningGoalsDTO learningGoalsDTO = response.body();
            if (learningGoalsDTO != null && learningGoalsDTO.goals != null) {
                // In learner mode the adapter's constructor looks every goal up in userGoals.
                if (learningGoalsDTO.userGoals == null) {
                    learningGoalsDTO.userGoals = new HashMap<>();
                }
                // Any selection type other than "collect" lists the goals for viewing.
                learningGoalsAdapter = new LearningGoalsAdapter(
                        learningGoalsDTO,
                        null,
                        getApplicationContext(),
                        this,
                        "view",
                        userType
                );
                mainRecyclerView.setAdapter(learningGoalsAdapter);
            }
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<LearningGoalsDTO> call, Throwable t) {
        // A network failure only hides the progress dialog, and the list stays empty.
        hideProgressDialog();
    }

    @Override
    public void onClickLearningGoalListItem(LearningGoal learningGoal, UserLearningGoal userLearningGoal) {
        Intent intent = new Intent(this, LearningGoalActivity.class);
        intent.putExtra("LearningGoal", learningGoal);
        // A user goal exists only for goals the learner already holds.
        intent.putExtra("isLearningGoalAchieved", userLearningGoal != null);
        startActivity(intent);
    }

    @Override
    public void onSelectedLearningGoalsChanged(List<String> selectedLearningGoals) {
    }
}
