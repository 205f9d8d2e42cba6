/*
 * Checks that the help and terms screens load bundled asset pages into their web view, that the
 * help screen's email button sends a mail chooser, and that the suspended screen shows its notice.
 * page() takes the last URL Robolectric recorded for R.id.webview and opens it from the app's
 * assets, so a URL naming an absent file fails the test instead of passing a string comparison.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import co.l2p.app2.AppTestCase;
import co.l2p.app2.R;
import co.l2p.app2.activity.HelpActivity;
import co.l2p.app2.activity.SuspendedActivity;
import co.l2p.app2.activity.TncActivity;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The help and terms pages, HelpActivity's email button and SuspendedActivity. */
public class PagesTest extends ScreensCase {
    /** The asset page the screen's web view loaded, checked to exist in the app. */
    private static String page(Activity a) throws Exception {
        String url = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = a.getAssets().open(url.replace("file:///android_asset/", ""))) {
            // read() gives -1 at end of stream, so an empty asset also fails.
            assertTrue(in.read() >= 0);
        }
        return url;
    }

    @Test
    public void helpFromTheDrawerAndTermsByUserTypeShowTheirPages() throws Exception {
        register("learner", "lea@x.au", "L100");
        assertEquals("file:///android_asset/help.html", page(drawer(signIn("lea@x.au"), R.id.nav_l_help)));
        // Each pair is the userTypeString extra and the asset it must pick; for example,
        // "supervisor" must load tnc_supervisor.html.
        String[][] terms = {{"learner", "tnc_learner"}, {"supervisor", "tnc_supervisor"}, {"instructor", "tnc_instructor"}};
        for (String[] t : terms) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TncActivity.class).putExtra("userTypeString", t[0]);
            assertEquals("file:///android_asset/" + t[1] + ".html", page(start(intent)));
        }
    }

    @Test
    public void helpEmailButtonOpensAMailChooserAndSuspendedOpens() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        click(help, R.id.buttonEmail);
        // The button starts a chooser wrapper, and the mail intent itself travels inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only the first recipient is checked.
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Activity suspended = Robolectric.buildActivity(SuspendedActivity.class).setup().get();
        assertTrue(AppTestCase.texts(suspended.getWindow().getDecorView()).contains("This account has been suspended."));
    }
}
