/*
 * Lists the learner's manually entered driving sessions and lets them add, edit or delete one.
 * Each onResume reloads the list from the server, so changes made on the add or edit screen appear
 * when the user returns. The class is the Callback for that load: it stores the result in
 * externalLogbook, builds a fresh adapter and switches between the list and an empty-state layout.
 * A delete sends its request and reloads on success, while add and edit both open
 * ExternalLogbookAddActivity, and edit passes the session id as an extra.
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
import co.l2p.app2.adapter.ExternalSessionsAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.ExternalSessionsDTO;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExternalLogbookActivity extends BaseActivity implements
        ExternalSessionsAdapter.ExternalSessionsAdapterListener, Callback<ExternalSessionsDTO> {
    private static final String TAG = "ExternalLogbookActivity";

    @BindView(R.id.layout_empty) LinearLayout layoutEmpty;
    @BindView(R.id.recycler_view_main) RecyclerView mainRecyclerView;
    private ExternalSessionsAdapter externalSessionsAdapter;
    /**
     * Null before the first load and after a failed one; updateEmptyView treats null, null
     * sessions and an empty list alike, and each shows the empty layout.
     */
    ExternalSessionsDTO externalLogbook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_logbook);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Manual Entries");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Only the layout manager is set here; the adapter is attached when the first load reply
        // arrives.
        mainRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.button_add_external_session)
    public void buttonAddExternalSessionTapped(Button button) {
        startActivity(new Intent(this, ExternalLogbookAddActivity.class));
    }

    protected void updateEmptyView() {
        if ((externalLogbook == null) || (externalLogbook.sessions == null) || (externalLogbook.sessions.isEmpty())) {
            mainRecyclerView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mainRecyclerView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(Call<ExternalSessionsDTO> call, Response<ExternalSessionsDTO> response) {
        // An error status leaves the previous list and visibility as they were; only a network
        // failure switches to the empty view.
        if (response.isSuccessful()) {
            externalLogbook = response.body();
            updateEmptyView();
            externalSessionsAdapter = new ExternalSessionsAdapter(
                    externalLogbook,
                    getApplicationContext(),
                    this
            );
            mainRecyclerView.setAdapter(externalSessionsAdapter);
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<ExternalSessionsDTO> call, Throwable t) {
        hideProgressDialog();
        externalLogbook = null;
        updateEmptyView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        Call<ExternalSessionsDTO> externalLogbookCall = L2pApp.retrofit.create(AppService.class).learner_readExternalLogbook(
                AppHelper.signInValue("id"),
                AppHelper.authHeader()
        );
        externalLogbookCall.enqueue(this);
        // The dialog is shown after each load is enqueued and hidden by either callback.
        showProgressDialog();
    }

    @Override
    public void onClickDeleteExternalSessionItem(String sessionId) {
        showProgressDialog();
        Call<ResponseBody> deleteCall = L2pApp.retrofit.create(AppService.class).learner_deleteExternalLogbook(
                AppHelper.signInValue("id"),
                sessionId,
                AppHelper.authHeader()
        );
        deleteCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // After a successful delete the dialog is hidden and then shown again by loadData
                // until the new list arrives; on failure the list is not reloaded.
                if (response.isSuccessful()) {
                    hideProgressDialog();
                    // reload
                    loadData();
                } else {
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
    public void onClickEditExternalSessionItem(String sessionId) {
        Intent intent = new Intent(this, ExternalLogbookAddActivity.class);
        // The "externalSessionId" extra tells the add screen which entry to edit; the add button
        // starts the same screen without it.
        intent.putExtra("externalSessionId", sessionId);
        startActivity(intent);
    }
}
