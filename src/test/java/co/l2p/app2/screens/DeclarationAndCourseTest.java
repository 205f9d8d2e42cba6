/*
 * Tests the declaration of completion and the safer drivers course forms, each opened from a
 * linked learner's dashboard and sent to the test server. Both forms load their lists from the
 * server. Each test therefore polls with await, focusing the picker field until the expected items
 * appear, and only then picks. Dates are set through date, which drives the date picker, and
 * signatures through signWith, which signs on the screen the button opens. Signatures live in
 * static fields of the two activities, so tests null them before starting and read them
 * afterwards.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import co.l2p.app2.R;
import co.l2p.app2.activity.RecordCompletionSubmitActivity;
import co.l2p.app2.activity.SaferDriversCourseActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The declaration of completion and the safer drivers course, opened from the dashboard. */
public class DeclarationAndCourseTest extends ScreensCase {
    /**
     * Focusing the field is what opens the picker. DatePickerDialog counts months from zero while
     * LocalDate counts from one, so a March date, month value 3, is passed as 2.
     */
    private static void date(Activity form, int field, LocalDate day) {
        form.findViewById(field).requestFocus();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ok();
    }

    private static void signWith(Activity form, int button) {
        click(form, button);
        sign(start(shadowOf(form).getNextStartedActivity()));
    }

    @Test
    public void learnerSubmitsTheDeclarationOnceTheHoursAreLogged() throws Exception {
        // The signature fields are static and outlive any one activity, so they are cleared to
        // start without a signature.
        RecordCompletionSubmitActivity.learnerSignature = RecordCompletionSubmitActivity.supervisorSignature = null;
        Activity main = linkedLearner("supervisor");
        logHours(4, 0, 5);
        logHours(9, 6, 18);
        // ian, first in the list the form loads, has no first name, so the form leaves him out.
        supervisorProfile("first_name", "");
        register("supervisor", "kim@x.au", "S300");
        link("kim@x.au", "S300");
        resume(main);
        await(() -> main.findViewById(R.id.layout_record_completion_submittable).getVisibility() == View.VISIBLE);
        click(main, R.id.button_record_completion_submit);
        Activity form = start(shadowOf(main).getNextStartedActivity());

        // The supervisor list loads from the server, so the field is focused again on each poll
        // until the picker lists exactly one supervisor, kim.
        await(() -> {
            form.findViewById(R.id.edit_supervisor_name).requestFocus();
            return items().equals("Sam kim\n");
        });
        pick(0);
        assertEquals("Sam kim", text(form, R.id.edit_supervisor_name));
        date(form, R.id.edit_licence_issue_date, LocalDate.now().minusYears(2));
        signWith(form, R.id.button_learner_signature);
        signWith(form, R.id.button_supervisor_signature);
        click(form, R.id.button_submit);
        await(() -> dialogText().contains("Your declaration of completion has been submitted."));
        ok();
        assertTrue(form.isFinishing());

        // Resuming after the submit swaps the submittable panel for the submitted one.
        resume(main);
        await(() -> main.findViewById(R.id.layout_record_completion_submitted).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_record_completion_submittable).getVisibility());
    }

    @Test
    public void declarationRefusedBeforeTheHoursClosesWithTheServersMessage() throws Exception {
        linkedLearner("supervisor");
        // Opened with no hours logged, the form gets a refusal whose text contains 120, and
        // closing that dialog closes the form.
        Activity form = start(new Intent(RuntimeEnvironment.getApplication(), RecordCompletionSubmitActivity.class));
        await(() -> dialogText().contains("120"));
        ok();
        assertTrue(form.isFinishing());
    }

    @Test
    public void learnerRecordsTheSaferDriversCourseAndSeesItAgain() throws Exception {
        SaferDriversCourseActivity.classroomFacilitatorSignature = SaferDriversCourseActivity.inVehicleFacilitatorSignature = null;
        Activity main = linkedLearner("supervisor");
        logHours(5, 6, 16);
        click(main, R.id.button_safer_drivers_course);
        Activity form = start(shadowOf(main).getNextStartedActivity());
        await(() -> {
            form.findViewById(R.id.edit_course_name).requestFocus();
            return items().startsWith("Safer Drivers Course (classroom");
        });
        pick(0);
        type(form, R.id.edit_course_location, "Parramatta");
        type(form, R.id.edit_classroom_facilitator_name, "Kim");
        type(form, R.id.edit_in_vehicle_facilitator_name, "Lee");
        type(form, R.id.edit_in_vehicle_facilitator_licence_no, "F77");
        // The classroom part is dated ten days back and the in-vehicle part five days back; only
        // the latter is compared when the record is read again.
        date(form, R.id.edit_classroom_completed_at, LocalDate.now().minusDays(10));
        date(form, R.id.edit_in_vehicle_completed_at, LocalDate.now().minusDays(5));
        signWith(form, R.id.button_classroom_facilitator_signature);
        signWith(form, R.id.button_in_vehicle_facilitator_signature);
        click(form, R.id.button_submit);
        await(() -> dialogText().contains("20 hours have been added"));
        ok();
        assertTrue(form.isFinishing());

        // Cleared again so that, on reopening, signatures that become non-null can only have come
        // from the saved record.
        SaferDriversCourseActivity.classroomFacilitatorSignature = SaferDriversCourseActivity.inVehicleFacilitatorSignature = null;
        Activity again = start(new Intent(main, SaferDriversCourseActivity.class));
        // Both signatures being set marks the end of the reload, so the fields are compared only
        // after it; dates come back as dd-MM-yyyy.
        await(() -> SaferDriversCourseActivity.classroomFacilitatorSignature != null
                && SaferDriversCourseActivity.inVehicleFacilitatorSignature != null);
        assertEquals("Safer Drivers Course (classroom and in-vehicle coaching) Parramatta Kim Lee F77 "
                + LocalDate.now().minusDays(5).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                String.join(" ", text(again, R.id.edit_course_name), text(again, R.id.edit_course_location),
                        text(again, R.id.edit_classroom_facilitator_name), text(again, R.id.edit_in_vehicle_facilitator_name),
                        text(again, R.id.edit_in_vehicle_facilitator_licence_no), text(again, R.id.edit_in_vehicle_completed_at)));
    }
}
