/*
 * Drives the sign-up screens in Robolectric and checks both what the form shows and the user
 * record the test server ends up holding. Tests either walk in from the sign-in screen through
 * openForm or build the form straight from an intent through form. fill types the fields every
 * type shares, and each test adds its type's own fields before pressing Register. A registration
 * counts as done once the top dialog starts with "Thank you". serverUser then reads the stored
 * record, so dates and flags are compared in the server's own formats.
 */
package co.l2p.app2.account;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import co.l2p.app2.R;
import co.l2p.app2.activity.LoginActivity;
import co.l2p.app2.activity.SignUpActivity;
import co.l2p.app2.activity.SignUpFormActivity;
import co.l2p.app2.activity.TncActivity;
import co.l2p.app2.model.User;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignUpTest extends AccountTestCase {
    /** Opens the form for the type as a new user would: sign-in screen, Register, the type's button. */
    private static SignUpFormActivity openForm(int typeButton) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.button_register);
        // getNextStartedActivity returns the intent the screen launched and removes it from the
        // shadow's queue, so each step reads only the launch caused by its own click.
        SignUpActivity signUp = start(shadowOf(login).getNextStartedActivity());
        click(signUp, typeButton);
        return start(shadowOf(signUp).getNextStartedActivity());
    }

    /**
     * Skips the sign-in and type-choice screens, so the form's type comes only from the
     * "userTypeString" extra: "learner", "supervisor" or "instructor".
     */
    private static SignUpFormActivity form(String type) {
        return Robolectric.buildActivity(SignUpFormActivity.class,
                new Intent().putExtra("userTypeString", type)).setup().get();
    }

    /**
     * The confirmation is a parameter so a test can make it differ from the fixed password
     * "secret1"; only a year is typed as the date of birth.
     */
    private static void fill(SignUpFormActivity form, String email, String confirmPassword) {
        type(form, R.id.edit_first_name, "Sam");
        type(form, R.id.edit_last_name, "Lee");
        type(form, R.id.edit_email, email);
        type(form, R.id.edit_password, "secret1");
        type(form, R.id.edit_password_confirm, confirmPassword);
        type(form, R.id.edit_gsm, "0400111222");
        type(form, R.id.edit_date_of_birth, "2002");
        ((Switch) form.findViewById(R.id.switch_is_tnc_accepted)).setChecked(true);
    }

    @Test
    public void learnerRegistersThroughTheForm() throws Exception {
        SignUpFormActivity form = openForm(R.id.button_register_learner);
        fill(form, "lena@example.au", "secret1");
        pick(form, R.id.edit_state, "NSW");
        type(form, R.id.edit_license_card_stock_no, "C7654321");
        type(form, R.id.edit_permit_no, "P123");
        pickDate(form, R.id.edit_permit_expiry_date, 2031, 5, 6);
        // The month is passed as shown, so 2031, 5, 6 appears as "06-05-2031" on the form and
        // comes back from the server as "2031-05-06".
        assertEquals("06-05-2031", text(form, R.id.edit_permit_expiry_date));
        click(form, R.id.button_register);
        await(() -> top().startsWith("Thank you"));
        assertTrue(top().contains("Thank you for registering. You can now sign in with lena@example.au."));
        // The form finishes only after the thank-you dialog's positive button is tapped.
        tap(BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        User u = serverUser("lena@example.au");
        assertEquals(1, (int) u.userType);
        // Only the first four characters of the stored date of birth are compared, the year "2002"
        // typed by fill, so the rest of the server's date format doesn't matter.
        assertEquals("P123 2031-05-06 NSW C7654321 2002", u.permitNo + " " + u.permitExpiryDate + " " + u.state
                + " " + u.licenceCardStockNo + " " + u.dateOfBirth.substring(0, 4));
    }

    @Test
    public void supervisorAndInstructorRegisterWithLicenceClassAndExpiry() throws Exception {
        int[] buttons = {R.id.button_register_supervisor, R.id.button_register_instructor};
        // Pass 0 uses the supervisor button and pass 1 the instructor button. The email and
        // licence number carry the index, sup0 with S900 and sup1 with S901, so the second
        // registration doesn't repeat the first.
        for (int i = 0; i < 2; i++) {
            SignUpFormActivity form = openForm(buttons[i]);
            assertTrue(shown(form, R.id.edit_license_no));
            assertFalse(shown(form, R.id.edit_permit_no));
            fill(form, "sup" + i + "@example.au", "secret1");
            pick(form, R.id.edit_state, "VIC");
            pick(form, R.id.edit_license_class, "MR");
            type(form, R.id.edit_license_no, "S90" + i);
            pickDate(form, R.id.edit_license_expiry_date, 2029, 12, 31);
            assertEquals("31-12-2029", text(form, R.id.edit_license_expiry_date));
            click(form, R.id.button_register);
            await(() -> top().startsWith("Thank you"));

            User u = serverUser("sup" + i + "@example.au");
            // Both types are stored as user type 2 and are told apart only by
            // isSupervisorInstructor, which is true just for pass 1, the instructor.
            assertEquals(2, (int) u.userType);
            assertEquals(i == 1, u.isSupervisorInstructor);
            assertEquals("MR S90" + i + " 2029-12-31", u.licenseClass + " " + u.licenseNo + " " + u.licenseExpiryDate);
        }
    }

    @Test
    public void cardStockNumberOnlyForNswWithoutTemporaryLicence() throws Exception {
        // The card stock field and its help button show only while the state is NSW and the
        // temporary licence switch is off; the steps below change one of the two at a time and
        // check the views after each change.
        SignUpFormActivity form = form("learner");
        Switch temporary = form.findViewById(R.id.switch_is_temporary_licence);
        assertFalse(shown(form, R.id.edit_license_card_stock_no) || shown(form, R.id.button_card_stock_no));
        pick(form, R.id.edit_state, "NSW");
        assertTrue(shown(form, R.id.edit_license_card_stock_no) && shown(form, R.id.button_card_stock_no));
        // Turning the switch on hides the card stock views and shows the grace period issue date
        // in their place.
        temporary.performClick();
        assertFalse(shown(form, R.id.edit_license_card_stock_no) || shown(form, R.id.button_card_stock_no));
        assertTrue(shown(form, R.id.edit_licence_grace_period_issue_date));
        // Going to ACT and back to NSW with the switch still on keeps the field hidden, so picking
        // NSW alone does not bring it back.
        pick(form, R.id.edit_state, "ACT");
        pick(form, R.id.edit_state, "NSW");
        assertFalse(shown(form, R.id.edit_license_card_stock_no));
        temporary.performClick();
        assertTrue(shown(form, R.id.edit_license_card_stock_no) && shown(form, R.id.button_card_stock_no));
        assertFalse(shown(form, R.id.edit_licence_grace_period_issue_date));
        pick(form, R.id.edit_state, "QLD");
        assertFalse(shown(form, R.id.edit_license_card_stock_no) || shown(form, R.id.button_card_stock_no));
        // Two clicks leave the switch off again, and with QLD picked the field stays hidden.
        temporary.performClick();
        temporary.performClick();
        assertFalse(shown(form, R.id.edit_license_card_stock_no));

        pick(form, R.id.edit_state, "NSW");
        click(form, R.id.button_card_stock_no);
        assertTrue(top().contains("Your licence card stock number is on the upper left corner of the back of your card"));
        ArrayList<View> found = new ArrayList<>();
        // Finds the help image by its content description. get(0) throws if the dialog holds no
        // such view, and the drawable check makes sure an image was set.
        alert().getWindow().getDecorView().findViewsWithText(found, "card stock number at the upper left", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertNotNull(((ImageView) found.get(0)).getDrawable());
        tap(BUTTON_POSITIVE);
        assertEquals("", top());
    }

    @Test
    public void temporaryLicenceIsSentWithItsIssueDate() throws Exception {
        SignUpFormActivity form = form("learner");
        fill(form, "tia@example.au", "secret1");
        pick(form, R.id.edit_state, "NSW");
        ((Switch) form.findViewById(R.id.switch_is_temporary_licence)).performClick();
        // 2025, 3, 5 shows as "05-03-2025" and reaches the server as "2025-03-05", with the grace
        // period flag set.
        pickDate(form, R.id.edit_licence_grace_period_issue_date, 2025, 3, 5);
        assertEquals("05-03-2025", text(form, R.id.edit_licence_grace_period_issue_date));
        click(form, R.id.button_register);
        await(() -> top().startsWith("Thank you"));
        User u = serverUser("tia@example.au");
        assertTrue(u.isLicenceInGracePeriod);
        assertEquals("2025-03-05", u.licenceGracePeriodIssueDate);
    }

    @Test
    public void termsScreenShowsTheTermsOfTheFormsUserType() throws Exception {
        for (String type : new String[] {"learner", "supervisor", "instructor"}) {
            SignUpFormActivity form = form(type);
            click(form, R.id.button_tnc);
            TncActivity tnc = start(shadowOf(form).getNextStartedActivity());
            String url = shadowOf((android.webkit.WebView) tnc.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals("file:///android_asset/tnc_" + type + ".html", url);
            // open throws if the asset is missing, and read() gives -1 on an empty one, so a
            // positive first byte shows the page has content.
            assertTrue(RuntimeEnvironment.getApplication().getAssets().open("tnc_" + type + ".html").read() > 0);
            assertEquals("Terms and Conditions", tnc.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void refusedRegistrationShowsTheServersMessageAndStaysOnTheForm() throws Exception {
        SignUpFormActivity form = form("learner");
        // The confirmation "secret2" differs from the password "secret1", and the refusal's text
        // is expected after "Please try again".
        fill(form, "lena@example.au", "secret2");
        click(form, R.id.button_register);
        await(() -> top().startsWith("Please try again"));
        assertTrue(top().contains("The passwords do not match."));
        tap(BUTTON_POSITIVE);
        // Unlike a successful sign-up, closing the error dialog leaves the form open.
        assertFalse(form.isFinishing());
    }
}
