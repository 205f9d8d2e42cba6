/*
 * For each signature_type, the test opens SignatureActivity with an empty pad, draws one stroke
 * and taps Done. It then requires the screen to finish and a bitmap with a width to appear in the
 * static field of the screen that asked. Reopening the same type must show a drawn pad. Those
 * statics are nulled first, so a bitmap left by an earlier test cannot satisfy the checks.
 */
package co.l2p.app2.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import co.l2p.app2.R;
import co.l2p.app2.activity.ExternalLogbookAddActivity;
import co.l2p.app2.activity.RecordCompletionSubmitActivity;
import co.l2p.app2.activity.SaferDriversCourseActivity;
import co.l2p.app2.activity.SignatureActivity;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignatureTest extends ScreensCase {
    private static SignaturePad open(String type) {
        Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class)
                .putExtra("signature_type", type));
        return screen.findViewById(R.id.signature_pad);
    }

    @Test
    public void eachTypeHandsTheDrawingBackAndShowsItWhenReopened() {
        SaferDriversCourseActivity.classroomFacilitatorSignature = SaferDriversCourseActivity.inVehicleFacilitatorSignature = null;
        RecordCompletionSubmitActivity.learnerSignature = RecordCompletionSubmitActivity.supervisorSignature = null;
        ExternalLogbookAddActivity.supervisorSignature = null;
        // types[i] and handedBack[i] pair by index: for example, "learner" must fill
        // RecordCompletionSubmitActivity.learnerSignature.
        String[] types = {"classroom", "in_vehicle", "learner", "supervisor", "manual_entries_supervisor"};
        Supplier<?>[] handedBack = {() -> SaferDriversCourseActivity.classroomFacilitatorSignature,
                () -> SaferDriversCourseActivity.inVehicleFacilitatorSignature, () -> RecordCompletionSubmitActivity.learnerSignature,
                () -> RecordCompletionSubmitActivity.supervisorSignature, () -> ExternalLogbookAddActivity.supervisorSignature};
        for (int i = 0; i < types.length; i++) {
            SignaturePad pad = open(types[i]);
            // The pad must be blank before drawing, since the type's static was just cleared.
            assertTrue(types[i], pad.isEmpty());
            long t = SystemClock.uptimeMillis();
            // Each row is the action, then x and y, forming a stroke from (20,20) to (200,70).
            float[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 20}, {MotionEvent.ACTION_MOVE, 80, 60}, {MotionEvent.ACTION_MOVE, 140, 30},
                    {MotionEvent.ACTION_UP, 200, 70}};
            for (float[] e : stroke) {
                // t += 40 puts each event 40 ms after the one before, so the pad sees a moving
                // stroke rather than simultaneous points.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 40, (int) e[0], e[1], e[2], 0));
            }
            ((Activity) pad.getContext()).findViewById(R.id.button_done).performClick();
            // Done must close the screen once something is drawn.
            assertTrue(((Activity) pad.getContext()).isFinishing());
            assertNotNull(types[i], handedBack[i].get());
            assertTrue(types[i], ((Bitmap) handedBack[i].get()).getWidth() > 0);
            // A fresh screen of the same type must come up with the drawing already on the pad.
            assertFalse(types[i] + " shown again", open(types[i]).isEmpty());
        }
    }
}
