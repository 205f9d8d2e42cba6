package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;

/**
 * Help screen whose one button writes an email to customer support, the same email that
 * LoginActivity's "contact customer support" opens.
 */
public class HelpActivity extends BaseActivity {
    private static final String TAG = "HelpActivity";

    // The binder calls this name for the email button.
    @OnClick(R.id.buttonEmail)
    public void buttonAddCarTapped(Button button) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String to[] = {"support@app.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help - App Android");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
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
        return super.onOptionsItemSelected(item);
    }
}
