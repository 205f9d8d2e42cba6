/*
 * Shows the signed-in user's cars in a list, with an empty-state panel when there are none, and
 * lets the user add or delete cars. Each resume reloads the list through the user_readCars call,
 * with the activity itself as the Retrofit callback. A delete goes through user_deleteCar and, on
 * success, triggers the same reload, so the list is refreshed from the server rather than edited
 * locally.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.adapter.CarsAdapter;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;
import co.l2p.app2.model.CarsDTO;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as both the adapter's delete listener and the callback for the car list request.
 */
public class CarsActivity extends BaseActivity implements CarsAdapter.CarsAdapterListener, Callback<CarsDTO> {
    private static final String TAG = "CarsActivity";

    @BindView(R.id.recycler_view_main)
    RecyclerView mainRecyclerView;
    @BindView(R.id.layout_empty)
    LinearLayout layoutEmpty;
    @BindView(R.id.text_empty)
    TextView textEmpty;

    private CarsAdapter carsAdapter;
    /**
     * The last list returned by the server; it is null before the first answer or after a failed
     * request, and updateEmptyState reads it.
     */
    CarsDTO carsData;

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  Action                                                                                                                                                */

    @OnClick(R.id.button_add_car)
    public void buttonAddCarTapped(Button button) {
        Intent intent = new Intent(CarsActivity.this, CarAddActivity.class);
        startActivity(intent);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  Helper                                                                                                                                                */

    private void loadData() {
        // The user id and the auth header both come from AppHelper's sign-in values.
        String userID = AppHelper.signInValue("id");

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<CarsDTO> call = service.user_readCars(userID, AppHelper.authHeader());
        // Passing this routes the answer to onResponse or onFailure below, and each of them hides
        // the dialog shown next.
        call.enqueue(this);
        showProgressDialog();
    }

    protected void updateEmptyState() {
        // A null body, a null cars list and an empty list all count as empty, so the recycler is
        // hidden and the empty panel shown.
        if (carsData == null || carsData.cars == null || carsData.cars.isEmpty()) {
            mainRecyclerView.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        }
        else {
            mainRecyclerView.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  CarsAdapterListener                                                                                                                                    */

    @Override
    public void onClickDeleteCarItem(String carID) {
        // The dialog goes up before the delete request is sent.
        showProgressDialog();
        String userID = AppHelper.signInValue("id");

        AppService service = L2pApp.retrofit.create(AppService.class);
        Call<ResponseBody> call = service.user_deleteCar(userID, carID, AppHelper.authHeader());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both outcomes hide the dialog; on success loadData then shows a fresh one for
                // the reload.
                if (response.isSuccessful()) {
                    hideProgressDialog();
                    loadData();
                }
                else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog();
            }
        });
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  Activity                                                                                                                                              */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cars);
        // Binding must follow setContentView so the generated binding can find the views in the
        // inflated layout.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Cars");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mainRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(layoutManager);

        // The empty-state text depends on the stored user type: the value "1" gets one wording and
        // any other value gets the other.
        String userType = AppHelper.signInValue("user_type");

        if (userType.equals("1")) {
            textEmpty.setText("You haven’t added any cars yet\nEither you or the supervisor you’re linked to should have a car before you can record activity");
        }
        else {
            textEmpty.setText("You haven’t added any cars yet\nEither you or the learner you’re linked to should have a car before you can record activity");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen rather than navigating to a declared parent.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading on every resume refreshes the list after returning from CarAddActivity, so newly
        // added cars appear.
        loadData();
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /*  Callback                                                                                                                                              */

    @Override
    public void onResponse(Call<CarsDTO> call, Response<CarsDTO> response) {
        // An error status leaves the previous data and visibility as they were and only hides the
        // dialog.
        if (response.isSuccessful()) {
            carsData = response.body();
            updateEmptyState();
            // A new adapter is built for each answer instead of updating the old one.
            carsAdapter = new CarsAdapter(carsData, getApplicationContext(), this);
            mainRecyclerView.setAdapter(carsAdapter);
        }

        hideProgressDialog();
    }

    @Override
    public void onFailure(Call<CarsDTO> call, Throwable t) {
        hideProgressDialog();
        // A failed request clears the data, which makes updateEmptyState show the empty panel.
        carsData = null;
        updateEmptyState();
    }
}
