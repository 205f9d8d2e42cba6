package co.l2p.app2.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pApp;

import java.util.HashMap;

/**
 * Adds a car (name and registration number) to the signed-in user's cars. On success the screen
 * closes and CarsActivity reloads its list on resume; otherwise the server's message is shown.
 */
public class CarAddActivity extends BaseActivity {
    /**
     * Neither list screen's reload nor the server's message happens here; both go through the
     * shared sendAndClose with the fallback text given below.
     */
    private static final String TAG = "CarAddActivity";

    @BindView(R.id.edit_name) AppCompatEditText editName;
    @BindView(R.id.edit_registration_no) AppCompatEditText editRegistrationNo;

    @OnClick(R.id.button_add_car)
    public void buttonAddCarTapped(Button button) {
        HashMap<String, Object> params = new HashMap<>();
        // The keys are the ones Car is read back with.
        params.put("name", editName.getText().toString());
        params.put("registration_no", editRegistrationNo.getText().toString());

        AppService service = L2pApp.retrofit.create(AppService.class);
        // The id and auth header come from the stored sign-in. Both fields are sent as typed,
        // untrimmed, and an empty field is sent as an empty string.
        sendAndClose(service.user_addCar(AppHelper.signInValue("id"), AppHelper.authHeader(), params), "The car could not be added.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_add);
        // Must follow setContentView, since the binder finds the views and the button in the
        // layout just set.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Add Car");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the screen; the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
