/*
 * Sends the entered licence number to the add-supervisor endpoint for the signed-in user, and
 * hands the call to sendAndClose with a fallback error text. The field and the button are
 * connected by ButterKnife, which must bind after the layout is set.
 */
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
 * Links the learner to a supervisor found by licence number. On success the screen closes and
 * SupervisorsActivity reloads its list on resume; otherwise the server's message is shown.
 */
public class SupervisorAddActivity extends BaseActivity {
    private static final String TAG = "SupervisorAddActivity";

    /**
     * Bound in onCreate; its text is read only when the add button is tapped.
     */
    @BindView(R.id.edit_supervisor_license_no) AppCompatEditText editSupervisorLicenseNo;

    @OnClick(R.id.button_add_supervisor)
    public void buttonAddSupervisorTapped(Button button) {
        // The text is sent as typed, with no trimming or empty check on this screen.
        HashMap<String, Object> params = new HashMap<>();
        // Same key as the licence number on User.
        params.put("license_no", editSupervisorLicenseNo.getText().toString());

        AppService service = L2pApp.retrofit.create(AppService.class);
        // The signed-in user's id is used as the learner whose supervisors are extended.
        sendAndClose(service.learner_addSupervisor(AppHelper.signInValue("id"), AppHelper.authHeader(), params), "The supervisor could not be added.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_add);
        // Without this bind the field stays null and the add button has no handler.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Add Supervisor");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
