/*
 * Shows the signed-in learner's supervisors in a list and lets the learner add or delete them.
 * onResume fetches the list with the activity itself as the Retrofit callback. A successful
 * response stores the data, toggles the empty state and installs a new adapter. A delete chosen
 * from the adapter's menu calls the server and reloads the list on success, and the add button
 * opens the add screen.
 */
package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.adapter.SupervisorsAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.SupervisorsDTO;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupervisorsActivity extends BaseActivity
        implements SupervisorsAdapter.SupervisorsAdapterListener, Callback<SupervisorsDTO> {

    private static final String TAG = "SupervisorsActivity";
    /**
     * The last list received. It is null before the first response and after a failed fetch.
     */
    SupervisorsDTO supervisorsData;

    /**
     * These fields are assigned by SupervisorsActivity_ViewBinding, so they are not private.
     */
    @BindView(R.id.recycler_view_main) RecyclerView mainRecyclerView;
    @BindView(R.id.layout_empty) LinearLayout layoutEmpty;
    private SupervisorsAdapter supervisorsAdapter;

    /**
     * The progress dialog is shown right after the call is enqueued. onResponse and onFailure both
     * hide it.
     */
    private void loadData() {
        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<SupervisorsDTO> call = service.learner_readSupervisors(
                AppHelper.signInValue("id"),
                AppHelper.authHeader());
        call.enqueue(this);
        showProgressDialog();
    }

    @OnClick(R.id.button_add_supervisor)
    public void buttonAddSupervisorTapped(Button button) {
        Intent intent = new Intent(this, SupervisorAddActivity.class);
        startActivity(intent);
    }

    /**
     * The empty layout is shown when there is no data, no list, or an empty list. In every other
     * case the list is shown and the empty layout is hidden.
     */
    protected void updateEmptyState(){
        if(supervisorsData == null
                || supervisorsData.supervisors == null
                || supervisorsData.supervisors.isEmpty()) {
            mainRecyclerView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
        else {
            mainRecyclerView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the adapter's menu with the id of the learner–supervisor link to delete. A
     * failed or rejected delete only hides the progress dialog and leaves the list as it is.
     */
    @Override
    public void onClickMenuDelete(String learnerSupervisorId) {
        showProgressDialog();

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> call = service.learner_deleteSupervisor(
                AppHelper.signInValue("id"),
                learnerSupervisorId,
                AppHelper.authHeader());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    hideProgressDialog();
                    // Reloading fetches the list again from the server, so the deleted supervisor
                    // drops out without the adapter being edited.
                    loadData();
                }
                else{
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisors);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Supervisors");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // No adapter is set here; one is attached in onResponse once data arrives.
        mainRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onFailure(Call<SupervisorsDTO> call, Throwable t) {
        hideProgressDialog();
        // Clearing the data makes updateEmptyState show the empty layout after a network failure.
        supervisorsData = null;
        updateEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponse(Call<SupervisorsDTO> call, Response<SupervisorsDTO> response) {
        if(response.isSuccessful()){
            supervisorsData = response.body();
            updateEmptyState();

            supervisorsAdapter = new SupervisorsAdapter(supervisorsData, getApplicationContext(),this);
            mainRecyclerView.setAdapter(supervisorsAdapter);
        }
        hideProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched each time the screen becomes visible, so a supervisor added on the
        // add screen shows up on return.
        loadData();
    }
}
