package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;

/**
 * Shows the terms and conditions for the user type the sign-up form passes in "userTypeString".
 * The pages ship with the app in assets/.
 */
public class TncActivity extends BaseActivity {
    private static final String TAG = "TncActivity";

    @BindView(R.id.webview) WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tnc);
        ButterKnife.bind(this);

        // getSupportActionBar() is null when the theme has no action bar, and the title and up
        // arrow are then skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Terms and Conditions");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        // userType is null when the extra is missing; the constants call equals, so that case
        // cannot throw.
        String userType = intent.getStringExtra("userTypeString");

        // Only the three known types have a page; anything else (or no extra) gets the learner's.
        String page = "tnc_learner.html";
        if ("supervisor".equals(userType)) {
            page = "tnc_supervisor.html";
        } else if ("instructor".equals(userType)) {
            page = "tnc_instructor.html";
        }
        // The file name is always one of the three fixed names, never text taken from the intent.
        webview.loadUrl("file:///android_asset/" + page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to the one below it on the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
