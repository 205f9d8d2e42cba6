/*
 * Lists a supervisor's learners. On each resume it requests them for the signed-in id; on success
 * it builds a new LearnersAdapter over the reply and sets it on the RecyclerView, showing an
 * empty-state layout when the list is missing or empty. The adapter reports approve and delete
 * taps back through LearnersAdapterListener. Each of those sends its request and, on success,
 * reloads the whole list. The home arrow finishes the activity.
 */
package co.l2p.app2.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.adapter.LearnersAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.LearnersDTO;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class LearnersActivity extends BaseActivity
        implements LearnersAdapter.LearnersAdapterListener,
        retrofit2.Callback<LearnersDTO> {

    private static final String TAG = "LearnersActivity";

    @BindView(R.id.recycler_view_main) RecyclerView mainRecyclerView;
    @BindView(R.id.layout_empty) LinearLayout layoutEmpty;

    /**
     * Holds the body of the last successful reply and is set to null after a failure;
     * updateEmptyState treats null as empty.
     */
    LearnersDTO learnersDto;
    private LearnersAdapter learnersAdapter;

    /**
     * Sends a fresh request for the signed-in supervisor's id each time; onResponse or onFailure
     * ends it with hideProgressDialog.
     */
    private void loadData() {
        AppService service = L2pApp.retrofit.create(AppService.class);
        service.supervisor_readLearners(AppHelper.signInValue("id"), AppHelper.authHeader()).enqueue(this);
        showProgressDialog();
    }

    /**
     * A null DTO, a null list and an empty list are all treated as empty: the recycler hides and
     * layoutEmpty shows. Only a non-empty list shows the recycler.
     */
    protected void updateEmptyState() {
        if(learnersDto != null && learnersDto.learners != null && !learnersDto.learners.isEmpty()) {
            mainRecyclerView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        } else {
            mainRecyclerView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learners);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Learners");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//下一頁顯示箭頭
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not trigger a relayout of the view itself.
        mainRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onResponse(Call<LearnersDTO> call, Response<LearnersDTO> response) {
        // On a non-successful reply neither learnersDto nor the adapter changes, so the previous
        // list and empty state remain.
        if (response.isSuccessful()) {
            learnersDto = response.body();
            updateEmptyState();
            // A new adapter is built on every load instead of updating the old one; it gets the
            // application context and this activity as its listener.
            learnersAdapter = new LearnersAdapter(learnersDto, getApplicationContext(), this);
            mainRecyclerView.setAdapter(learnersAdapter);
        }
        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<LearnersDTO> call, Throwable t) {
        hideProgressDialog();
        // Clears the data so the empty layout shows; the previous adapter stays attached to the
        // now hidden recycler.
        learnersDto = null;
        updateEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate finishes the activity; the event still falls through
        // to super.
        if (item.getItemId() == android.R.id.home){
            finish(); // close this activity and return to preview activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onClickButtonApprove(String learnerSupervisorId) {
        showProgressDialog();
        AppService service = L2pApp.retrofit.create(AppService.class);
        service.supervisor_approveLearner(AppHelper.signInValue("id"), learnerSupervisorId, AppHelper.authHeader()).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    hideProgressDialog();
                    loadData();
                } else {
                    hideProgressDialog();
                    showMessage("Please try again", "The learner could not be approved.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                showMessage("Please try again", "The learner could not be approved.");
            }
        });
    }

    @Override
    public void onClickMenuDelete(String learnerSupervisorId) {
        showProgressDialog();
        AppService service = L2pApp.retrofit.create(AppService.class);
        service.supervisor_deleteLearner(AppHelper.signInValue("id"), learnerSupervisorId, AppHelper.authHeader()).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    hideProgressDialog();
                    loadData();
                } else {
                    hideProgressDialog();
                    showMessage("Please try again", "The learner could not be removed.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
                showMessage("Please try again", "The learner could not be removed.");
            }
        });
    }
}
