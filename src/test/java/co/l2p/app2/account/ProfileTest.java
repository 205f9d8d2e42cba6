/*
 * Tests profile editing and sign-out for learner and supervisor accounts. Each test registers an
 * account, signs in, acts through the main screen's navigation drawer, and then checks both the
 * screen and what the server holds, read back with serverUser. The helpers run in a fixed order:
 * drawer queues an intent, openProfile starts the form from it and waits until the profile has
 * loaded, and update saves and confirms through the result dialog. assertSignedOut is the common
 * check for every sign-out route, including one caused by a refused token.
 */
package co.l2p.app2.account;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import co.l2p.app2.R;
import co.l2p.app2.activity.LearnerMainActivity;
import co.l2p.app2.activity.LoginActivity;
import co.l2p.app2.activity.SignUpFormActivity;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.User;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends AccountTestCase {
    /** Taps a drawer item of the main screen and gives the intent it started, if any. */
    private static Intent drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The menu action may start the activity asynchronously, so this polls with peek, which
        // leaves the intent queued for the get on the next line to take.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static SignUpFormActivity openProfile(Activity main, int item) {
        SignUpFormActivity form = start(drawer(main, item));
        // The form fills in after the profile request returns, so a non-empty first name marks the
        // load as finished.
        await(() -> !text(form, R.id.edit_first_name).isEmpty());
        return form;
    }

    private static void update(SignUpFormActivity form) {
        click(form, R.id.button_register);
        // Waits on the dialog title because the save is asynchronous, then checks the body
        // separately.
        await(() -> top().startsWith("Profile Updated"));
        assertTrue(top().contains("Your profile has been updated."));
        tap(BUTTON_POSITIVE);
        // After the confirmation is dismissed the form stays open, so a test can save again from
        // the same screen.
        assertFalse(form.isFinishing());
    }

    private static void assertSignedOut(Activity main) {
        await(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Both the stored access token and the device token must read back as empty, not merely be
        // replaced.
        assertEquals("", stored("accessToken", "accessToken"));
        assertEquals("", AppHelper.deviceToken());
    }

    @Test
    public void learnerEditsTheProfileFromTheDrawer() throws Exception {
        register("learner", "lena@example.au", "L100");
        Activity main = signIn("lena@example.au");
        SignUpFormActivity form = openProfile(main, R.id.nav_l_profile);
        assertEquals("Update Profile", text(form, R.id.button_register));
        assertFalse(shown(form, R.id.edit_password));
        // Dates reach the form in two shapes: the birth date shows only its year, while the permit
        // expiry shows as day-month-year (01-01-2030).
        assertEquals("Sam lena lena@example.au 2001 NSW L100 01-01-2030", text(form, R.id.edit_first_name) + " "
                + text(form, R.id.edit_last_name) + " " + text(form, R.id.edit_email) + " " + text(form, R.id.edit_date_of_birth)
                + " " + text(form, R.id.edit_state) + " " + text(form, R.id.edit_permit_no) + " " + text(form, R.id.edit_permit_expiry_date));
        type(form, R.id.edit_last_name, "Lane");
        update(form);
        User u = serverUser("lena@example.au");
        // The expiry 01-01-2030 goes back to the server as 2030-01-01. The birth date stays at its
        // full 2001-02-03 even though the form showed only 2001, so saving an unchanged year does
        // not reset the stored day and month.
        assertEquals("Lane 2030-01-01 2001-02-03", u.lastName + " " + u.permitExpiryDate + " " + u.dateOfBirth);
    }

    @Test
    public void profileWithoutBirthOrExpiryDateOpensAndTakesAYear() throws Exception {
        register("learner", "lena@example.au", "L100");
        Activity main = signIn("lena@example.au");
        HashMap<String, RequestBody> blank = new HashMap<>();
        // Blank multipart fields clear both dates on the server, before the form is opened.
        blank.put("date_of_birth", RequestBody.create(MultipartBody.FORM, ""));
        blank.put("permit_expiry_date", RequestBody.create(MultipartBody.FORM, ""));
        api().updateUser(AppHelper.signInValue("id"), AppHelper.authHeader(), blank, null).execute();
        SignUpFormActivity form = openProfile(main, R.id.nav_l_profile);
        // Joining the three fields gives just the permit number, which shows that both empty dates
        // load as empty text rather than failing.
        assertEquals("L100", text(form, R.id.edit_permit_no) + text(form, R.id.edit_date_of_birth) + text(form, R.id.edit_permit_expiry_date));
        type(form, R.id.edit_date_of_birth, "1999");
        update(form);
        // A year typed alone is saved as 1 January of that year.
        assertEquals("1999-01-01", serverUser("lena@example.au").dateOfBirth);
    }

    @Test
    public void supervisorProfileKeepsTheLicenceAcrossTwoSaves() throws Exception {
        register("supervisor", "sue@example.au", "S100");
        Activity main = signIn("sue@example.au");
        // Runs two open-edit-save rounds, so the licence fields must survive a first save and then
        // reload unchanged.
        for (int i = 0; i < 2; i++) {
            SignUpFormActivity form = openProfile(main, R.id.nav_s_profile);
            assertEquals("C S100 01-01-2030", text(form, R.id.edit_license_class) + " " + text(form, R.id.edit_license_no)
                    + " " + text(form, R.id.edit_license_expiry_date));
            // Round 0 writes 0411000000 and round 1 writes 0411000001. The server ending with the
            // second number proves the second save was applied.
            type(form, R.id.edit_gsm, "041100000" + i);
            update(form);
        }
        User u = serverUser("sue@example.au");
        assertEquals("0411000001 C S100 2030-01-01", u.gsm + " " + u.licenseClass + " " + u.licenseNo + " " + u.licenseExpiryDate);
    }

    @Test
    public void signOutFromTheLearnersDrawerClearsTheTokens() throws Exception {
        register("learner", "lena@example.au", "L100");
        // The device token is seeded in preferences before sign-in, so the sign-in sends it and
        // the server can be shown to drop it at sign-out.
        RuntimeEnvironment.getApplication().getSharedPreferences("deviceToken", 0).edit().putString("deviceToken", "phone-1").commit();
        Activity main = signIn("lena@example.au");
        assertEquals("phone-1", serverUser("lena@example.au").deviceToken);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_l_sign_out, 0);
        assertSignedOut(main);
        assertNull(serverUser("lena@example.au").deviceToken);
    }

    @Test
    public void signOutFromTheSupervisorsDrawer() throws Exception {
        register("supervisor", "sue@example.au", "S100");
        Activity main = signIn("sue@example.au");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_s_sign_out, 0);
        assertSignedOut(main);
    }

    @Test
    public void dashboardAnswering401SignsOut() throws Exception {
        register("learner", "lena@example.au", "L100");
        // Signing in stores a valid token, and finishing the screen leaves it stored. Overwriting
        // it with "expired" then makes the fresh learner screen's request be refused, which must
        // sign the user out.
        signIn("lena@example.au").finish();
        RuntimeEnvironment.getApplication().getSharedPreferences("accessToken", 0).edit().putString("accessToken", "expired").commit();
        assertSignedOut(Robolectric.buildActivity(LearnerMainActivity.class).setup().get());
    }
}
