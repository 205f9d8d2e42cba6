/*
 * Displays a bundled HTML help page in a web view, with an up button that closes the screen.
 */
package co.l2p.app2.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;

/**
 * Shows the help page that ships with the app (assets/help.html); opened from the help item of
 * both drawers.
 */
public class HelpWebActivity extends BaseActivity {
    private static final String TAG = "HelpWebActivity";

    /**
     * Filled by ButterKnife.bind in onCreate, so it must not be used before that call.
     */
    @BindView(R.id.webview) WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_web);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Help");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The android_asset path reads the file from the app's packaged assets folder, not from
        // the network.
        webview.loadUrl("file:///android_asset/help.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
