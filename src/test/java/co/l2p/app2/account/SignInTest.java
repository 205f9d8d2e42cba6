/*
 * Tests the sign-in screen and the paths around it. These include launching with a stored token,
 * signing in with a password, the help dialogs for password reset, resending confirmation and
 * contacting support, device-token delivery, and the session broadcast. Launch state is set by
 * writing the access-token preference directly before building LoginActivity. Results are then
 * read from started intents, toasts, dialogs, AppHelper's stored sign-in values and the server's
 * copy of the user. Tests that change the default locale restore it in a finally block.
 */
package co.l2p.app2.account;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.support.v4.content.LocalBroadcastManager;

import co.l2p.app2.R;
import co.l2p.app2.activity.LearnerMainActivity;
import co.l2p.app2.activity.LoginActivity;
import co.l2p.app2.activity.SignUpActivity;
import co.l2p.app2.activity.SupervisorMainActivity;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.app.L2pFirebaseInstanceIDService;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SignInTest extends AccountTestCase {
    /**
     * This is the preference the launcher reads at start. Writing it directly simulates a session
     * left over from an earlier run.
     */
    private static void storeAccessToken(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("accessToken", 0).edit().putString("accessToken", token).commit();
    }

    @Test
    public void startShowsSignInAndAStoredTokenOpensTheMainScreen() throws Exception {
        LoginActivity login = login();
        assertTrue(texts(login.getWindow().getDecorView()).contains("Email address\nPassword\nSign in\n"));
        // With no token stored, the launcher stays on the form and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        register("learner", "lena@example.au", "L100");
        storeAccessToken(accessToken("lena@example.au"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> again.isFinishing());
        assertEquals(LearnerMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The e-mail was read through the stored token, not typed, so sign-in values are filled in
        // on the token path too.
        assertEquals("lena@example.au", AppHelper.signInValue("email"));
    }

    @Test
    public void storedTokenOfASupervisorOpensTheirScreenAndARefusedOneStaysOnSignIn() throws Exception {
        register("supervisor", "sue@example.au", "S100");
        storeAccessToken(accessToken("sue@example.au"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.isFinishing());
        assertEquals(SupervisorMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        storeAccessToken("expired");
        // A token the server refuses leaves the launcher neither finishing nor starting another
        // screen.
        LoginActivity refused = login();
        assertFalse(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void signInOpensTheMainScreenAndAWrongPasswordShowsTheServersError() throws Exception {
        register("learner", "lena@example.au", "L100");
        LoginActivity login = login();
        type(login, R.id.email, "lena@example.au");
        type(login, R.id.password, "wrong");
        click(login, R.id.button_sign_in);
        await(() -> toast() != null);
        // The toast joins a fixed title and the server's error message with a newline.
        assertEquals("Sign in failed\nThe email address or password is incorrect.", toast());
        assertNull(shadowOf(login).getNextStartedActivity());

        Activity main = signIn("lena@example.au");
        assertTrue(main instanceof LearnerMainActivity);
        assertNotNull("the toolbar is the action bar", ((LearnerMainActivity) main).getSupportActionBar());
        // The stored auth header is accepted by the server and belongs to the signed-in user.
        assertEquals("lena@example.au", api().readAccessToken(AppHelper.authHeader()).execute().body().user.email);
        // A learner is stored as user type "1"; the supervisor tests expect "2".
        assertEquals("1", AppHelper.signInValue("user_type"));
        assertEquals(serverUser("lena@example.au").id, AppHelper.signInValue("id"));
        assertEquals("Sam lena", AppHelper.signInValue("name"));
    }

    @Test
    public void signInOpensTheMainScreenWhateverDigitsTheLocaleWrites() throws Exception {
        register("supervisor", "sue@example.au", "S100");
        Locale locale = Locale.getDefault();
        // This locale formats numbers with non-ASCII digits, so the user type must still be read
        // and compared as "2".
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            assertTrue(signIn("sue@example.au") instanceof SupervisorMainActivity);
            assertEquals("2", AppHelper.signInValue("user_type"));
        } finally {
            // Restoring the default keeps the locale change from leaking into later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void supervisorSignInAndTheDeviceTokenGoesWithTheNextSignIn() throws Exception {
        register("instructor", "ian@example.au", "S200");
        // An "instructor" account goes to the supervisor screen, the same as a supervisor.
        assertTrue(signIn("ian@example.au") instanceof SupervisorMainActivity);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppHelper.deviceToken());
        // The first sign-in stores the device token only on the device. The server has nothing yet
        // because the token goes with the next sign-in.
        assertNull(serverUser("ian@example.au").deviceToken);
        // The session has expired, so the sign-in screen stays for the next sign-in.
        storeAccessToken("expired");
        signIn("ian@example.au");
        assertEquals(token, serverUser("ian@example.au").deviceToken);
    }

    @Test
    public void resetPasswordSendsTheTypedEmailAndShowsTheServersMessage() throws Exception {
        register("learner", "lena@example.au", "L100");
        LoginActivity login = login();
        click(login, R.id.button_having_trouble);
        // The positive button of the help dialog opens the reset-password dialog.
        tap(BUTTON_POSITIVE);
        assertTrue(top().startsWith("Reset password"));
        find(alert().getWindow().getDecorView(), EditText.class).setText("nobody@example.au");
        tap(BUTTON_POSITIVE);
        await(() -> dialogText().startsWith("Please try again"));
        assertTrue(dialogText().contains("We could not find an account with the email address nobody@example.au."));
        tap(BUTTON_POSITIVE);
        // After a failed lookup, dismissing the error brings back the reset dialog so the address
        // can be corrected.
        assertTrue(top().startsWith("Reset password"));

        find(alert().getWindow().getDecorView(), EditText.class).setText("lena@example.au");
        tap(BUTTON_POSITIVE);
        await(() -> dialogText().startsWith("Thank you"));
        assertTrue(dialogText().contains("We have sent a password reset link to lena@example.au."));
        tap(BUTTON_POSITIVE);
        // After a successful reset no dialog remains.
        assertEquals("", top());
    }

    @Test
    public void resendConfirmationAndContactSupport() throws Exception {
        register("learner", "lena@example.au", "L100");
        LoginActivity login = login();
        click(login, R.id.button_having_trouble);
        // The negative button of the help dialog opens the resend-confirmation dialog, which
        // follows the same error-then-retry pattern.
        tap(BUTTON_NEGATIVE);
        assertTrue(top().startsWith("Resend confirmation email"));
        find(alert().getWindow().getDecorView(), EditText.class).setText("nobody@example.au");
        tap(BUTTON_POSITIVE);
        await(() -> dialogText().startsWith("Please try again"));
        tap(BUTTON_POSITIVE);
        find(alert().getWindow().getDecorView(), EditText.class).setText("lena@example.au");
        tap(BUTTON_POSITIVE);
        await(() -> dialogText().startsWith("Thank you"));
        assertTrue(dialogText().contains("We have sent another confirmation email to lena@example.au."));
        tap(BUTTON_POSITIVE);
        assertEquals("", top());

        click(login, R.id.button_having_trouble);
        // The neutral button opens a mail chooser that wraps a send intent to the support address.
        tap(BUTTON_NEUTRAL);
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void refreshedDeviceTokenIsStoredAndTheServerIsTold() throws Exception {
        register("learner", "lena@example.au", "L100");
        signIn("lena@example.au");
        assertNull(serverUser("lena@example.au").deviceToken);
        // Clearing the stored device token makes the service's refresh store it again, which this
        // test can observe.
        RuntimeEnvironment.getApplication().getSharedPreferences("deviceToken", 0).edit().clear().commit();
        Robolectric.buildService(L2pFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppHelper.deviceToken());
        // The server is told asynchronously, so the test polls until its copy matches.
        await(() -> token.equals(serverUser("lena@example.au").deviceToken));
    }

    @Test
    public void sessionRequestBroadcastOpensTheSupervisorScreenFromAnyResumedScreen() {
        // Both session actions are expected to act the same way.
        String[] actions = {"learner_session_start_request", "learner_session_end_request"};
        for (String action : actions) {
            ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
            LocalBroadcastManager.getInstance(screen.get()).sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(SupervisorMainActivity.class.getName(), opened.getComponent().getClassName());
            // The flags clear the task, so the supervisor screen opens as the only one in it.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
            assertTrue(screen.get().isFinishing());
            // Each screen is torn down before the next round, so every round starts from a new
            // resumed screen.
            screen.pause().stop().destroy();
        }
        ActivityController<SignUpActivity> paused = Robolectric.buildActivity(SignUpActivity.class).setup().pause();
        LocalBroadcastManager.getInstance(paused.get()).sendBroadcast(new Intent(actions[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // A paused screen ignores the broadcast, so it is only answered while a screen is resumed.
        assertNull(shadowOf(paused.get()).getNextStartedActivity());
    }
}
