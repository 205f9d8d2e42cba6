package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.model.LearningGoal;

/**
 * Shows one learning goal, passed as the Parcelable "LearningGoal": its title and body in the web
 * view, and the info bar only when "isLearningGoalAchieved" says the learner already holds it.
 */
public class LearningGoalActivity extends BaseActivity {
    private static final String TAG = "LearningGoalActivity";

    @BindView(R.id.webview) WebView webview;
    @BindView(R.id.layout_info) RelativeLayout layoutInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_goal);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Learning Goal");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        // Without the extra the goal is null and the page shows an empty title and body.
        LearningGoal learningGoal = intent.getParcelableExtra("LearningGoal");
        boolean isAchieved = intent.getBooleanExtra("isLearningGoalAchieved", false);

        // Hidden when the extra is missing, since that reads as false.
        layoutInfo.setVisibility(isAchieved ? View.VISIBLE : View.GONE);

        // The empty defaults keep the text "null" out of the page.
        String title = "";
        String body = "";
        if (learningGoal != null) {
            if (learningGoal.title != null) {
                title = learningGoal.title;
            }
            if (learningGoal.body != null) {
                body = learningGoal.body;
            }
        }

        // The title is plain text; the body is shown as the server sends it, which may hold markup.
        String html = "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + "<h2>" + TextUtils.htmlEncode(title) + "</h2>"
                + body
                + "</body></html>";
        // loadDataWithBaseURL takes the markup as is, without the percent-encoding that loadData
        // needs for characters such as '#' or '%'.
        webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
