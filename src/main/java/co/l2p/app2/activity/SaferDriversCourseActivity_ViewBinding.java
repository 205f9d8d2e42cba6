/*
 * Connects SaferDriversCourseActivity to its layout. The constructor looks up each widget in
 * source by id, stores it in the matching target field, and attaches click listeners that forward
 * taps to the three tapped methods. unbind later reverses all of this. The three private View
 * fields hold the clicked views so unbind can still remove their listeners after the target fields
 * are nulled. Build one instance per inflated layout on the UI thread, and call unbind at most
 * once, because a second call finds target null and throws.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

/**
 * The type parameter lets the binding write into a subclass of the activity while keeping its
 * exact type.
 */
public class SaferDriversCourseActivity_ViewBinding<T extends SaferDriversCourseActivity> implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how unbind detects a repeated call.
   */
  protected T target;

  /**
   * Kept apart from target.buttonClassroomFacilitatorSignature because unbind nulls that field
   * first and still needs this reference to drop the listener.
   */
  private View viewButtonClassroomFacilitatorSignature;

  private View viewButtonInVehicleFacilitatorSignature;

  private View viewButtonSubmit;

  @UiThread
  public SaferDriversCourseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if source has no view with that id or the view is
    // not of the given class, so a layout missing any of these widgets fails here rather than
    // later with a null field.
    target.editCourseName = Utils.findRequiredViewAsType(source, R.id.edit_course_name, "field 'editCourseName'", AppCompatEditText.class);
    target.editCourseLocation = Utils.findRequiredViewAsType(source, R.id.edit_course_location, "field 'editCourseLocation'", AppCompatEditText.class);
    target.editClassroomCompletedAt = Utils.findRequiredViewAsType(source, R.id.edit_classroom_completed_at, "field 'editClassroomCompletedAt'", AppCompatEditText.class);
    target.editClassroomFacilitatorName = Utils.findRequiredViewAsType(source, R.id.edit_classroom_facilitator_name, "field 'editClassroomFacilitatorName'", AppCompatEditText.class);
    // A widget that is both a field and a click target is fetched once, cast for the field, and
    // the same object is kept for unbind.
    view = Utils.findRequiredView(source, R.id.button_classroom_facilitator_signature, "field 'buttonClassroomFacilitatorSignature' and method 'buttonClassroomFacilitatorSignatureTapped'");
    target.buttonClassroomFacilitatorSignature = Utils.castView(view, R.id.button_classroom_facilitator_signature, "field 'buttonClassroomFacilitatorSignature'", AppCompatButton.class);
    viewButtonClassroomFacilitatorSignature = view;
    // The anonymous listener captures the final target, so the view keeps the activity reachable
    // until unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam narrows the clicked view to Button for the handler's parameter;
        // AppCompatButton extends Button, so the cast holds for this id.
        target.buttonClassroomFacilitatorSignatureTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonClassroomFacilitatorSignatureTapped", 0));
      }
    });
    target.editInVehicleCompletedAt = Utils.findRequiredViewAsType(source, R.id.edit_in_vehicle_completed_at, "field 'editInVehicleCompletedAt'", AppCompatEditText.class);
    target.editInVehicleFacilitatorName = Utils.findRequiredViewAsType(source, R.id.edit_in_vehicle_facilitator_name, "field 'editInVehicleFacilitatorName'", AppCompatEditText.class);
    target.editInVehicleFacilitatorLicenceNo = Utils.findRequiredViewAsType(source, R.id.edit_in_vehicle_facilitator_licence_no, "field 'editInVehicleFacilitatorLicenceNo'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.button_in_vehicle_facilitator_signature, "field 'buttonInVehicleFacilitatorSignature' and method 'buttonInVehicleFacilitatorSignatureTapped'");
    target.buttonInVehicleFacilitatorSignature = Utils.castView(view, R.id.button_in_vehicle_facilitator_signature, "field 'buttonInVehicleFacilitatorSignature'", AppCompatButton.class);
    viewButtonInVehicleFacilitatorSignature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonInVehicleFacilitatorSignatureTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonInVehicleFacilitatorSignatureTapped", 0));
      }
    });
    target.layoutForm = Utils.findRequiredViewAsType(source, R.id.layout_form, "field 'layoutForm'", LinearLayout.class);
    target.layoutForm2 = Utils.findRequiredViewAsType(source, R.id.layout_form_2, "field 'layoutForm2'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_submit, "field 'buttonSubmit' and method 'buttonSubmitTapped'");
    target.buttonSubmit = Utils.castView(view, R.id.button_submit, "field 'buttonSubmit'", AppCompatButton.class);
    viewButtonSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonSubmitTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonSubmitTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind stops here instead of dereferencing views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is cleared, so the activity holds no widget after unbind.
    target.editCourseName = null;
    target.editCourseLocation = null;
    target.editClassroomCompletedAt = null;
    target.editClassroomFacilitatorName = null;
    target.buttonClassroomFacilitatorSignature = null;
    target.editInVehicleCompletedAt = null;
    target.editInVehicleFacilitatorName = null;
    target.editInVehicleFacilitatorLicenceNo = null;
    target.buttonInVehicleFacilitatorSignature = null;
    target.layoutForm = null;
    target.layoutForm2 = null;
    target.buttonSubmit = null;

    // Removing the listeners breaks the view-to-activity link the anonymous listeners hold through
    // target.
    viewButtonClassroomFacilitatorSignature.setOnClickListener(null);
    viewButtonClassroomFacilitatorSignature = null;
    viewButtonInVehicleFacilitatorSignature.setOnClickListener(null);
    viewButtonInVehicleFacilitatorSignature = null;
    viewButtonSubmit.setOnClickListener(null);
    viewButtonSubmit = null;

    // Set last so the guard above treats the binding as cleared on any later call.
    this.target = null;
  }
}
