/*
 * Lets a user draw a signature and hands the result back to another screen through static Bitmap
 * fields on SaferDriversCourseActivity, RecordCompletionSubmitActivity and
 * ExternalLogbookAddActivity. The starting Intent must carry a "signature_type" extra. onCreate
 * reads it and preloads the pad with any bitmap already stored for that type. done then writes the
 * pad's bitmap back to the same field before finishing. Because the data lives in static fields, a
 * signature stays available after this activity closes and reappears the next time the same type
 * is opened.
 */
package co.l2p.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.l2p.app2.R;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class SignatureActivity extends BaseActivity {

    /**
     * Overwritten in onCreate by the Intent extra; the empty default only applies before that.
     */
    String signatureType = "";

    /**
     * Injected by ButterKnife.bind in onCreate and unusable before that call.
     */
    @BindView(R.id.signature_pad)
    SignaturePad signaturePad;

    @OnClick(R.id.button_clear)
    public void buttonClearTapped(Button button) {
        // Clearing the pad leaves the stored static bitmap unchanged until done runs.
        signaturePad.clear();
    }

    @OnClick(R.id.button_done)
    public void buttonDoneTapped(Button button) {
        done();
    }


    /**
     * Maps each of five type strings to one static field and finishes only when a type matches;
     * for any other value nothing is stored and the activity stays open.
     */
    public void done() {
        if (signatureType.equals("classroom")) {
            // getTransparentSignatureBitmap returns the strokes on a transparent background rather
            // than the pad's own.
            SaferDriversCourseActivity.classroomFacilitatorSignature = signaturePad.getTransparentSignatureBitmap();
            finish();
        }
        else if (signatureType.equals("in_vehicle")) {
            SaferDriversCourseActivity.inVehicleFacilitatorSignature = signaturePad.getTransparentSignatureBitmap();
            finish();
        }
        else if (signatureType.equals("learner")) {
            // The learner and supervisor types both target RecordCompletionSubmitActivity but
            // write separate fields.
            RecordCompletionSubmitActivity.learnerSignature = signaturePad.getTransparentSignatureBitmap();
            finish();
        }
        else if (signatureType.equals("supervisor")) {
            RecordCompletionSubmitActivity.supervisorSignature = signaturePad.getTransparentSignatureBitmap();
            finish();
        }
        else if (signatureType.equals("manual_entries_supervisor")) {
            // manual_entries_supervisor writes ExternalLogbookAddActivity.supervisorSignature,
            // which is a different field from the plain supervisor case despite the shared name.
            ExternalLogbookAddActivity.supervisorSignature = signaturePad.getTransparentSignatureBitmap();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        // Binding must precede any use of signaturePad below, or the restore and listener calls
        // would hit a null field.
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Signature");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent intent = getIntent();
        // This one value selects both the bitmap restored below and the field that done later
        // writes.
        signatureType = intent.getStringExtra("signature_type");

        // Restore a previously captured signature of this type
        if (signatureType.equals("classroom")) {
            if (SaferDriversCourseActivity.classroomFacilitatorSignature != null) {
                signaturePad.setSignatureBitmap(SaferDriversCourseActivity.classroomFacilitatorSignature);
            }
        }
        else if (signatureType.equals("in_vehicle")) {
            if (SaferDriversCourseActivity.inVehicleFacilitatorSignature != null) {
                signaturePad.setSignatureBitmap(SaferDriversCourseActivity.inVehicleFacilitatorSignature);
            }
        }
        else if (signatureType.equals("learner")) {
            if (RecordCompletionSubmitActivity.learnerSignature != null) {
                signaturePad.setSignatureBitmap(RecordCompletionSubmitActivity.learnerSignature);
            }
        }
        else if (signatureType.equals("supervisor")) {
            if (RecordCompletionSubmitActivity.supervisorSignature != null) {
                signaturePad.setSignatureBitmap(RecordCompletionSubmitActivity.supervisorSignature);
            }
        }
        else if (signatureType.equals("manual_entries_supervisor")) {
            if (ExternalLogbookAddActivity.supervisorSignature != null) {
                signaturePad.setSignatureBitmap(ExternalLogbookAddActivity.supervisorSignature);
            }
        }

        // All three callbacks are empty, so signing events change no state here.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
            }

            @Override
            public void onClear() {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Handle up as done
            done();
        }

        // The item is always passed on to the base class, so the return value comes from super
        // even for the home button.
        return super.onOptionsItemSelected(item);
    }
}
