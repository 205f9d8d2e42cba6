/*
 * Covers linking learners with supervisors and managing cars, each reached through the navigation
 * drawer after signing in to the test server. Lists are read through rows and row menus, and each
 * removal is confirmed by waiting until the list is empty again. Links are made either through the
 * add screen or directly through the API. The other side then approves or removes them.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;

import co.l2p.app2.R;
import co.l2p.app2.app.AppHelper;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Supervisors (learner), learners (supervisor) and cars, each from its drawer. */
public class LinksAndCarsTest extends ScreensCase {
    @Test
    public void learnerAddsAndRemovesASupervisor() throws Exception {
        register("learner", "lea@x.au", "L100");
        register("instructor", "ian@x.au", "S200");
        Activity list = drawer(signIn("lea@x.au"), R.id.nav_l_supervisors);
        await(() -> empty(list));

        click(list, R.id.button_add_supervisor);
        Activity add = start(shadowOf(list).getNextStartedActivity());
        // No one registered holds licence S999, so the server refuses and the add screen stays
        // open. S200, the instructor registered above, is then accepted and the screen closes.
        type(add, R.id.edit_supervisor_license_no, "S999");
        click(add, R.id.button_add_supervisor);
        await(() -> dialogText().startsWith("Please try again"));
        type(add, R.id.edit_supervisor_license_no, "S200");
        click(add, R.id.button_add_supervisor);
        await(add::isFinishing);

        // The list reloads on resume and shows the new link as waiting for approval until the
        // supervisor acts.
        resume(list);
        assertEquals("Sam ian\nWaiting supervisor approval\n", rows(list, 1));
        rowMenu(list, 0, "Remove supervisor");
        await(() -> empty(list));
    }

    @Test
    public void supervisorApprovesAndRemovesALearner() throws Exception {
        register("learner", "lea@x.au", "L100");
        register("supervisor", "sue@x.au", "S200");
        Activity learner = signIn("lea@x.au");
        HashMap<String, Object> licence = new HashMap<>();
        licence.put("license_no", "S200");
        // Sent straight through the API as the signed-in learner, with a map holding only the
        // licence number. The supervisor's list then has a pending learner without driving the add
        // screen.
        api().learner_addSupervisor(AppHelper.signInValue("id"), AppHelper.authHeader(), licence).execute();
        ((NavigationView) learner.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_l_sign_out, 0);
        // Signing out through the drawer closes the learner's screen before the supervisor signs
        // in.
        await(learner::isFinishing);
        shadowOf(learner).getNextStartedActivity(); // the sign-in screen it opened; signIn opens its own

        Activity list = drawer(signIn("sue@x.au"), R.id.nav_s_learners);
        assertEquals("Sam lea\nWaiting for approval\nApprove\n", rows(list, 1));
        // Approving changes the row's status to a linked learner and drops the Approve text from
        // the row.
        list(list).getChildAt(0).findViewById(R.id.button_approve).performClick();
        await(() -> texts(list(list)).equals("Sam lea\nLinked learner driver\n"));
        rowMenu(list, 0, "Remove learner");
        await(() -> empty(list));
    }

    @Test
    public void learnerAddsAndDeletesACar() throws Exception {
        register("learner", "lea@x.au", "L100");
        Activity cars = drawer(signIn("lea@x.au"), R.id.nav_l_cars);
        await(() -> empty(cars));
        // A learner's empty car list points to the supervisor, while a supervisor's points to the
        // learner, as the last test checks.
        assertTrue(text(cars, R.id.text_empty).contains("or the supervisor you’re linked to"));

        click(cars, R.id.button_add_car);
        Activity add = start(shadowOf(cars).getNextStartedActivity());
        type(add, R.id.edit_name, "Corolla");
        type(add, R.id.edit_registration_no, "ABC123");
        click(add, R.id.button_add_car);
        await(add::isFinishing);

        resume(cars);
        assertEquals("Corolla\nABC123\n", rows(cars, 1));
        rowMenu(cars, 0, "Delete car");
        await(() -> empty(cars));
    }

    @Test
    public void comingBackWhileTheCarsStillLoadLeavesNoDialogShowing() throws Exception {
        register("learner", "lea@x.au", "L100");
        Activity cars = drawer(signIn("lea@x.au"), R.id.nav_l_cars);
        await(() -> empty(cars));
        // Resumes twice in a row, then waits until none of the dialogs shown so far is still
        // showing.
        resume(cars);
        resume(cars);
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void supervisorsCarsNameTheLearnerWhenEmpty() throws Exception {
        register("supervisor", "sue@x.au", "S200");
        Activity cars = drawer(signIn("sue@x.au"), R.id.nav_s_cars);
        await(() -> empty(cars));
        assertTrue(text(cars, R.id.text_empty).contains("or the learner you’re linked to"));
    }
}
