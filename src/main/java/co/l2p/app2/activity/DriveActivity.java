/*
 * Lists the supervisors returned by learner_readSupervisors for the signed-in user id, and opens
 * DriveCheckActivity for the one the user taps. The request is made once in onCreate, with this
 * activity as the Retrofit callback. onResponse fills the list and onFailure shows the empty
 * panel. Unlike CarsActivity, returning to this screen does not reload the list.
 */
package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.adapter.DriveAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.SupervisorsDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriveActivity extends BaseActivity implements DriveAdapter.DriveAdapterListener, Callback<SupervisorsDTO> {
    private static final String TAG = "DriveActivity";

    @BindView(R.id.recycler_view_main)
    RecyclerView mainRecyclerView;
    @BindView(R.id.layout_empty)
    LinearLayout layoutEmpty;

    private DriveAdapter driveAdapter;
    /**
     * The last answer from the server; it is null until the answer arrives or after a failure.
     */
    SupervisorsDTO supervisorsData;

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  Helper                                                                                                                                                */

    protected void updateEmptyState() {
        // Null data, a null list and an empty list all hide the list and show the empty panel.
        if (supervisorsData == null || supervisorsData.supervisors == null || supervisorsData.supervisors.isEmpty()) {
            mainRecyclerView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
        else {
            mainRecyclerView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  DriveAdapterListener                                                                                                                                  */

    @Override
    public void onClickSupervisorListItem(String supervisorID) {
        Intent intent = new Intent(this, DriveCheckActivity.class);
        // The id travels under the "supervisorId" extra key, so the receiving screen must read
        // that same key.
        intent.putExtra("supervisorId", supervisorID);
        startActivity(intent);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  Activity                                                                                                                                              */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drive);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Drive");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mainRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(layoutManager);

        String userID = AppHelper.signInValue("id");

        // Loading here rather than in onResume means the list is fetched once per activity
        // instance.
        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<SupervisorsDTO> call = service.learner_readSupervisors(userID, AppHelper.authHeader());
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

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  Callback                                                                                                                                              */

    @Override
    public void onResponse(Call<SupervisorsDTO> call, Response<SupervisorsDTO> response) {
        // An error status keeps the earlier state and only hides the dialog.
        if (response.isSuccessful()) {
            supervisorsData = response.body();
            updateEmptyState();
            driveAdapter = new DriveAdapter(supervisorsData, getApplicationContext(), this);
            mainRecyclerView.setAdapter(driveAdapter);
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<SupervisorsDTO> call, Throwable t) {
        // Clearing the data before updateEmptyState makes a failure show the empty panel.
        hideProgressDialog();
        supervisorsData = null;
        updateEmptyState();
    }
}
