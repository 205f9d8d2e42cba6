package co.l2p.app2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.adapter.LearningGoalsAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.LearningGoal;
import co.l2p.app2.model.LearningGoalsDTO;
import co.l2p.app2.model.UserLearningGoal;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the learner pick session learning goals from a list loaded from the server and returns the
 * selection to the caller under the "learning_goals" extra.
 */
public class ExternalLogbookLearningGoalsActivity extends BaseActivity implements LearningGoalsAdapter.LearningGoalsAdapterListener, Callback<LearningGoalsDTO> {

    @BindView(R.id.recycler_main) RecyclerView recyclerMain;
    private List<String> capturedSelectedLearningGoals;

    private BroadcastReceiver mReceiver;
    private Context context;
    private LearningGoalsAdapter learningGoalsAdapter;
    Boolean flagOne = false;
    Boolean flagTwo = false;

    ArrayList<String> savedLearningGoals = new ArrayList<>();

    /**
     * Always returns RESULT_OK with a list, so the caller never receives a null extra. Before the
     * goals have loaded (or when they could not be) no selection was reported, and the caller's
     * own goals go back unchanged, or an empty list when it sent none. The selection is copied
     * into a new ArrayList because putStringArrayListExtra needs that type.
     */
    public void done() {
        Intent intent = new Intent();
        if (capturedSelectedLearningGoals != null) {
            intent.putStringArrayListExtra("learning_goals", new ArrayList<String>(capturedSelectedLearningGoals));
        } else if (savedLearningGoals != null) {
            intent.putStringArrayListExtra("learning_goals", savedLearningGoals);
        } else {
            intent.putStringArrayListExtra("learning_goals", new ArrayList<String>());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_logbook_learning_goals);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
         getSupportActionBar().setTitle("Session Goal");
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // Goals previously chosen by the caller, passed to the adapter so they show as already
        // selected. This may be null if the caller sent no extra.
        savedLearningGoals = getIntent().getStringArrayListExtra("learning_goals");

        recyclerMain.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerMain.setLayoutManager(layoutManager);

        //## Hit call API to Retrieve Learning Goals.
        // The request uses the signed-in user's "id" and auth header. The activity itself is the
        // callback, so onResponse and onFailure run on the main thread and can touch views.
        Call<LearningGoalsDTO> call = L2pApp.retrofit.create(AppService.class).learner_learningGoals(AppHelper.signInValue("id"), AppHelper.authHeader());
        call.enqueue(this);

        // The dialog is hidden in both onResponse and onFailure, so every outcome of the request
        // closes it.
        showProgressDialog();
    }
        @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation goes through done() so leaving by the home button still returns the
        // current selection as a result.
        if (id == android.R.id.home) {
            done();
        }
        return super.onOptionsItemSelected(item);
    }
    //Mark: - Adapter Delegates
    @Override
    public void onSelectedLearningGoalsChanged(List<String> allSelectedOptions) {
        // Keeps only the adapter's latest full selection; done() sends whatever was last reported
        // here.
        capturedSelectedLearningGoals = allSelectedOptions;
    }

    @Override
    public void onClickLearningGoalListItem(LearningGoal learningGoal, UserLearningGoal capturedLearningGoal) {
    }

    @Override
    public void onResponse(Call<LearningGoalsDTO> call, Response<LearningGoalsDTO> response) {
        // On a non-2xx response no adapter is set, so the list stays empty but the dialog still
        // closes.
        if(response.isSuccessful()) {
            LearningGoalsDTO learningGoalsDTO = response.body();

            learningGoalsAdapter = new LearningGoalsAdapter(learningGoalsDTO, savedLearningGoals, getApplicationContext(), this, "collect", "learner");
            recyclerMain.setAdapter(learningGoalsAdapter);
        }
        hideProgressDialog();
    }
    @Override
    public void onFailure(Call<LearningGoalsDTO> call, Throwable t) {
        hideProgressDialog();
        // The list stays empty, so the user is told why; leaving returns the caller's goals.
        if (!isFinishing()) {
            showMessage("Please try again", "The internet connection appears to be offline.");
        }
    }
}
