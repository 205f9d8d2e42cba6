/*
 * Tests manual logbook entries from the learner's side: the form's pickers and populate buttons,
 * the goals screen it opens for a result, and the signature, then edit and delete. Checks run both
 * through the screens and directly against the server's API, using the signed-in learner's id and
 * auth header. This lets stored fields such as goal ids be compared exactly. Submitting with a
 * required detail missing brings back an error dialog that names it.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;

import co.l2p.app2.R;
import co.l2p.app2.activity.ExternalLogbookAddActivity;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.ExternalSession;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Manual entries: the list, the form with its pickers, the goals and the signature, edit, delete. */
public class ManualEntriesTest extends ScreensCase {
    /** Opens the picker that focusing the field shows, and taps the first option(s) then OK. */
    private static void choose(Activity form, int field) {
        form.findViewById(field).requestFocus();
        pick(0);
        ok();
    }

    @Test
    public void learnerAddsEditsAndDeletesAManualEntry() throws Exception {
        Activity main = linkedLearner("instructor");
        addCar("Corolla", "ABC123");
        Activity list = drawer(main, R.id.nav_l_manual_entries);
        await(() -> empty(list));
        click(list, R.id.button_add_external_session);
        Activity add = start(shadowOf(list).getNextStartedActivity());
        // The car populate button appears only once the form has loaded the cars, so the test
        // waits for it.
        await(() -> add.findViewById(R.id.button_car_populate).getVisibility() == View.VISIBLE);

        // Submitted empty, the form is refused with a message naming the supervisor's last name.
        click(add, R.id.button_submit);
        await(() -> dialogText().contains("supervisor's last name"));
        assertTrue(dialogText(), dialogText().contains("Please try again"));
        ShadowDialog.getLatestDialog().dismiss();

        click(add, R.id.button_supervisor_populate);
        // The picker lists the one linked supervisor as "Sam  ian", with two spaces.
        assertEquals("Sam  ian\n", items());
        pick(0);
        click(add, R.id.button_car_populate);
        pick(0);
        assertEquals("ABC123", text(add, R.id.edit_vehicle_registration));
        type(add, R.id.edit_odometer_start, "1000");
        type(add, R.id.edit_odometer_end, "1042");
        type(add, R.id.edit_supervisor_licence_card_stock_no, "CS-889911");
        type(add, R.id.edit_start_place, "Home");
        type(add, R.id.edit_end_place, "School");
        choose(add, R.id.edit_road_condition);
        choose(add, R.id.edit_weather_condition);
        choose(add, R.id.edit_traffic_condition);
        assertEquals("Sealed / Fine / Light", text(add, R.id.edit_road_condition) + " / "
                + text(add, R.id.edit_weather_condition) + " / " + text(add, R.id.edit_traffic_condition));
        // Calendar counts months from zero just as DatePickerDialog does, so the month goes in
        // unchanged, unlike a LocalDate month value.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        add.findViewById(R.id.edit_date).requestFocus();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        ok();
        // Each row is a field id followed by hour and minute, so the entry runs from 10:00 to
        // 11:30.
        int[][] times = {{R.id.edit_start_time, 10, 0}, {R.id.edit_end_time, 11, 30}};
        for (int[] time : times) {
            add.findViewById(time[0]).requestFocus();
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(time[1], time[2]);
            ok();
        }
        assertEquals("10:00-11:30", text(add, R.id.edit_start_time) + "-" + text(add, R.id.edit_end_time));

        click(add, R.id.button_learning_goals);
        Intent toGoals = shadowOf(add).getNextStartedActivity();
        Activity goals = start(toGoals);
        await(() -> list(goals, R.id.recycler_main).getChildCount() > 1);
        // Row 1 is goal 1, and the home button closes the goals screen with its result set.
        list(goals, R.id.recycler_main).getChildAt(1).findViewById(R.id.list_item_view).performClick();
        shadowOf(goals).clickMenuItem(android.R.id.home);
        // Robolectric doesn't hand a finished activity's result back by itself, so the goals
        // screen's result code and intent are delivered to the form here.
        shadowOf(add).receiveResult(toGoals, shadowOf(goals).getResultCode(), shadowOf(goals).getResultIntent());

        click(add, R.id.button_supervisor_signature);
        sign(start(shadowOf(add).getNextStartedActivity()));
        click(add, R.id.button_submit);
        await(add::isFinishing);

        resume(list);
        assertTrue(rows(list, 1).startsWith("ian\n"));
        // The entry's id comes from the first session in the server's list and is used to read the
        // entry back.
        String id = api().learner_readExternalLogbook(AppHelper.signInValue("id"), AppHelper.authHeader())
                .execute().body().sessions.get(0).id;
        assertEquals(Arrays.asList("1"), api().learner_readExternalLogbookSession(AppHelper.signInValue("id"), id,
                AppHelper.authHeader()).execute().body().learningGoalsIds);

        rowMenu(list, 0, "Edit manual entry");
        Activity edit = start(shadowOf(list).getNextStartedActivity());
        // The edit form loads the stored entry first, and waiting for the odometer end of 1042
        // makes sure the change is typed over loaded values.
        await(() -> text(edit, R.id.edit_odometer_end).equals("1042"));
        type(edit, R.id.edit_end_place, "Gym");
        click(edit, R.id.button_submit);
        await(edit::isFinishing);
        ExternalSession edited = api().learner_readExternalLogbookSession(AppHelper.signInValue("id"), id,
                AppHelper.authHeader()).execute().body().session;
        // Only the end place was changed, so the card stock number typed when adding must survive
        // the edit.
        assertEquals("Gym CS-889911", edited.placeTo + " " + edited.supervisorLicenceCardStockNo);

        rowMenu(list, 0, "Delete manual entry");
        await(() -> empty(list));
    }

    @Test
    public void pickingASupervisorWithNoLicenceExpiryLeavesItToTheServerToAsk() throws Exception {
        linkedLearner("supervisor");
        // The linked supervisor's profile gets an empty licence expiry date before the form loads
        // it.
        supervisorProfile("license_expiry_date", "");
        Activity add = start(new Intent(RuntimeEnvironment.getApplication(), ExternalLogbookAddActivity.class));
        await(() -> add.findViewById(R.id.button_supervisor_populate).getVisibility() == View.VISIBLE);
        click(add, R.id.button_supervisor_populate);
        pick(0);
        assertEquals("ian NSW S200", text(add, R.id.edit_supervisor_last_name) + " " + text(add, R.id.edit_supervisor_state)
                + " " + text(add, R.id.edit_supervisor_license_no));
        // The picked supervisor fills last name, state and licence number but no expiry date. The
        // form still sends the entry, and the server's reply asks for the expiry date.
        click(add, R.id.button_submit);
        await(() -> dialogText().contains("supervisor's licence expiry date"));
    }
}
