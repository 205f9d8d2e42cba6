package co.l2p.app2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.l2p.app2.activity.LoginActivity;
import co.l2p.app2.api.AppService;
import co.l2p.app2.app.L2pApp;
import co.l2p.stub.ApiServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: each test gets a fresh API stand-in at the address the app's setting
 * names, and helpers that wait on the main looper while Retrofit answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Started before and stopped after every test, so each test talks to its own server instance.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so the next test can start a server on the same port.
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void await(Callable<Boolean> condition) {
        // Uses the wall clock because Retrofit answers on its own threads in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling runs what was posted to the main looper, including Retrofit's delivered
                // answers, before the condition is read.
                shadowOf(Looper.getMainLooper()).idle();
                // A null result counts as false.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // With 20 ms between rounds, the 15 s limit allows about 750 checks.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, fails the test with the
            // cause attached.
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** The app's own API client, called synchronously to set up what another phone would do. */
    protected static AppService api() {
        // Builds a new service proxy over the app's client. L2pApp.retrofit is set once the test
        // application has been created.
        return L2pApp.retrofit.create(AppService.class);
    }

    /** Registers a user of the given type ("learner", "supervisor" or "instructor"). */
    protected static void register(String userType, String email, String licenceNo) throws IOException {
        // The last name is the part of the email before '@', for example "sup", which is why rows
        // read "Sam sup". An email without '@' throws.
        Map<String, RequestBody> form = new HashMap<>();
        String[][] fields = {{"first_name", "Sam"}, {"last_name", email.substring(0, email.indexOf('@'))},
                {"email", email}, {"password", "secret1"}, {"confirm_password", "secret1"},
                {"gsm", "0400000000"}, {"date_of_birth", "2001-02-03"}, {"state", "NSW"},
                {"licence_card_stock_no", "C1234567"}, {"licence_grace_period_issue_date", ""},
                {"is_temporary_licence", "0"}, {"is_tnc_accepted", "true"},
                {"permit_no", licenceNo}, {"permit_expiry_date", "2030-01-01"},
                {"license_class", "C"}, {"license_no", licenceNo}, {"license_expiry_date", "2030-01-01"}};
        // licenceNo fills both permit_no and license_no, so one value serves every user type.
        for (String[] field : fields) {
            form.put(field[0], RequestBody.create(MultipartBody.FORM, field[1]));
        }
        ResponseBody body = api().signUp(userType, form, null).execute().body();
        // The answer is matched as plain text, so "success":true counts only when written with no
        // space after the colon.
        if (body == null || !body.string().contains("\"success\":true")) {
            fail("sign-up refused for " + email);
        }
    }

    /**
     * Opens the sign-in screen and waits until its stored-token check has answered, as a user
     * sees it.
     */
    protected static LoginActivity login() {
        // setup() takes the screen through create, start and resume, which begins the stored-token
        // check.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // dialogText() is "" when no dialog shows, so this also passes if no Loading dialog has
        // appeared yet.
        await(() -> !dialogText().contains("Loading"));
        return login;
    }

    /**
     * Signs in through LoginActivity's form and returns the screen it opened. An earlier user must
     * have signed out, or the stored-token check would open their screen.
     */
    protected static Activity signIn(String email) {
        LoginActivity login = login();
        // peek leaves the intent queued. Any started screen here means a stored token has already
        // signed someone in.
        assertNull("still signed in", shadowOf(login).peekNextStartedActivity());
        ((AppCompatEditText) login.findViewById(R.id.email)).setText(email);
        ((AppCompatEditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.button_sign_in).performClick();
        // Waits for the sign-in answer to start the next screen; getNextStartedActivity then takes
        // that intent off the queue.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return start(shadowOf(login).getNextStartedActivity());
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        // Only explicit intents work: an implicit one has a null component, and the next line
        // throws NullPointerException.
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed on so the new screen reads the same extras.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Runs what the click posted, such as a dialog being shown, before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the latest dialog that is showing, or "" when none is. */
    protected static String dialogText() {
        // getLatestDialog still returns a dismissed dialog, which is why isShowing is checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** Every shown text under the view, one a line: labels, buttons, and fields or their hints. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view hides its whole subtree, so none of its texts are read.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView is tested before ViewGroup, and buttons and edit fields are TextViews, so each
        // gives one line.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field gives its hint instead; a field with neither text nor hint adds
            // nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static String stored(String file, String key) {
        // Mode 0 is MODE_PRIVATE; a missing key reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).getString(key, "");
    }
}
