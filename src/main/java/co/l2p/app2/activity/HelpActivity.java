package co.l2p.app2.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;

/**
 * Help screen whose one button writes an email to customer support, through the same
 * BaseActivity.emailSupport that LoginActivity's "contact customer support" calls.
 */
public class HelpActivity extends BaseActivity {
    private static final String TAG = "HelpActivity";

    // The binder calls this name for the email button.
    @OnClick(R.id.buttonEmail)
    public void buttonEmailTapped(Button button) {
        // Behaves exactly like LoginActivity's support link, since both call this method.
        emailSupport();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Must follow setContentView, or the click handler has no button to attach to.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Help");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The up arrow only closes the screen; the item still goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
