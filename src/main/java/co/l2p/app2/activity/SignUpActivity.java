/*
 * Offers three account types, learner, supervisor and instructor, one button each. Every button
 * passes a fixed lowercase type string to openForm, which opens the registration form with it. No
 * request is made here.
 */
package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;

/**
 * First step of registration: the user picks what kind of account to create, and the sign-up
 * form opens for that user type.
 */
public class SignUpActivity extends BaseActivity {
    private static final String TAG = "SignUpActivity";

    /**
     * The three button handlers differ only in the type string they pass.
     */
    @OnClick(R.id.button_register_learner)
    public void buttonRegisterLearnerTapped(Button button) {
        openForm("learner");
    }

    @OnClick(R.id.button_register_supervisor)
    public void buttonRegisterSupervisorTapped(Button button) {
        openForm("supervisor");
    }

    @OnClick(R.id.button_register_instructor)
    public void buttonRegisterInstructorTapped(Button button) {
        openForm("instructor");
    }

    /**
     * SignUpFormActivity sends this value as the {userType} of /users/sign-up/{userType}.
     */
    private void openForm(String userType) {
        Intent intent = new Intent(this, SignUpFormActivity.class);
        // SignUpFormActivity must read this same "userTypeString" key to get the type.
        intent.putExtra("userTypeString", userType);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Binding after setContentView is what attaches the @OnClick handlers, so before it the
        // buttons do nothing.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Register");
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
