/*
 * Connects ExternalLogbookAddActivity to its layout: it fills the activity's view fields and sends
 * clicks on five buttons to the activity's handler methods. The constructor finds each view by
 * resource id under source, checks its type and stores it on target. It also keeps the clickable
 * views so unbind can remove their listeners. unbind must follow construction and may run only
 * once: it clears every bound field and listener, then target, and a second call throws.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class ExternalLogbookAddActivity_ViewBinding<T extends ExternalLogbookAddActivity> implements Unbinder {
  /**
   * The activity being bound; it becomes null in unbind, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * This and the next four fields hold the clickable views, only so that unbind can remove their
   * listeners.
   */
  private View supervisorSignatureView;

  private View submitView;

  private View supervisorPopulateView;

  private View carPopulateView;

  private View learningGoalsView;

  @UiThread
  public ExternalLogbookAddActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view, which needs both a typed field and a click listener.
    View view;
    // findRequiredViewAsType throws, quoting the description string, if the id is missing from
    // source or has another type, so a layout change fails at bind time rather than as a null
    // later.
    target.editSupervisorLastName = Utils.findRequiredViewAsType(source, R.id.edit_supervisor_last_name, "field 'editSupervisorLastName'", AppCompatEditText.class);
    target.editSupervisorState = Utils.findRequiredViewAsType(source, R.id.edit_supervisor_state, "field 'editSupervisorState'", AppCompatEditText.class);
    target.editSupervisorLicenceCardStockNo = Utils.findRequiredViewAsType(source, R.id.edit_supervisor_licence_card_stock_no, "field 'editSupervisorLicenceCardStockNo'", AppCompatEditText.class);
    target.editSupervisorLicenseNo = Utils.findRequiredViewAsType(source, R.id.edit_supervisor_license_no, "field 'editSupervisorLicenseNo'", AppCompatEditText.class);
    target.editSupervisorLicenseExpiryDate = Utils.findRequiredViewAsType(source, R.id.edit_supervisor_license_expiry_date, "field 'editSupervisorLicenseExpiryDate'", AppCompatEditText.class);
    // Looked up as a plain View so that the same object can be cast for the field and also take
    // the listener; the description names both because a missing view breaks both.
    view = Utils.findRequiredView(source, R.id.button_supervisor_signature, "field 'buttonSupervisorSignature' and method 'buttonSupervisorSignatureTapped'");
    target.buttonSupervisorSignature = Utils.castView(view, R.id.button_supervisor_signature, "field 'buttonSupervisorSignature'", AppCompatButton.class);
    supervisorSignatureView = view;
    // A debouncing listener ignores further clicks, on this view or on any other debounced view,
    // until the main thread has handled the first one, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked View to the handler's parameter type, and names doClick and
        // the handler if the cast fails.
        target.buttonSupervisorSignatureTapped(Utils.castParam(p0, "doClick", 0, "buttonSupervisorSignatureTapped", 0));
      }
    });
    target.editVehicleRegistration = Utils.findRequiredViewAsType(source, R.id.edit_vehicle_registration, "field 'editVehicleRegistration'", AppCompatEditText.class);
    target.editOdometerStart = Utils.findRequiredViewAsType(source, R.id.edit_odometer_start, "field 'editOdometerStart'", AppCompatEditText.class);
    target.editOdometerEnd = Utils.findRequiredViewAsType(source, R.id.edit_odometer_end, "field 'editOdometerEnd'", AppCompatEditText.class);
    target.editStartPlace = Utils.findRequiredViewAsType(source, R.id.edit_start_place, "field 'editStartPlace'", AppCompatEditText.class);
    target.editEndPlace = Utils.findRequiredViewAsType(source, R.id.edit_end_place, "field 'editEndPlace'", AppCompatEditText.class);
    target.editRoadCondition = Utils.findRequiredViewAsType(source, R.id.edit_road_condition, "field 'editRoadCondition'", AppCompatEditText.class);
    target.editWeatherCondition = Utils.findRequiredViewAsType(source, R.id.edit_weather_condition, "field 'editWeatherCondition'", AppCompatEditText.class);
    target.editTrafficCondition = Utils.findRequiredViewAsType(source, R.id.edit_traffic_condition, "field 'editTrafficCondition'", AppCompatEditText.class);
    target.editDate = Utils.findRequiredViewAsType(source, R.id.edit_date, "field 'editDate'", AppCompatEditText.class);
    target.editStartTime = Utils.findRequiredViewAsType(source, R.id.edit_start_time, "field 'editStartTime'", AppCompatEditText.class);
    target.editEndTime = Utils.findRequiredViewAsType(source, R.id.edit_end_time, "field 'editEndTime'", AppCompatEditText.class);
    // A framework Switch, not an AppCompat type; the class passed must match the widget in the
    // layout or binding throws.
    target.switchIsInstructor = Utils.findRequiredViewAsType(source, R.id.switch_is_instructor, "field 'switchIsInstructor'", Switch.class);
    view = Utils.findRequiredView(source, R.id.button_submit, "field 'buttonSubmit' and method 'buttonSubmitTapped'");
    target.buttonSubmit = Utils.castView(view, R.id.button_submit, "field 'buttonSubmit'", AppCompatButton.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonSubmitTapped(Utils.castParam(p0, "doClick", 0, "buttonSubmitTapped", 0));
      }
    });
    // These two layouts have no listeners, so the activity can only show, hide or fill them.
    target.layoutForm = Utils.findRequiredViewAsType(source, R.id.layout_form, "field 'layoutForm'", LinearLayout.class);
    target.layoutIsSupervisorInstructor = Utils.findRequiredViewAsType(source, R.id.layout_is_supervisor_instructor, "field 'layoutIsSupervisorInstructor'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_supervisor_populate, "field 'buttonSupervisorPopulate' and method 'buttonSupervisorPopulateTapped'");
    // Checked as a plain Button, unlike the AppCompatButton fields above; any subclass in the
    // layout passes.
    target.buttonSupervisorPopulate = Utils.castView(view, R.id.button_supervisor_populate, "field 'buttonSupervisorPopulate'", Button.class);
    supervisorPopulateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonSupervisorPopulateTapped(Utils.castParam(p0, "doClick", 0, "buttonSupervisorPopulateTapped", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.button_car_populate, "field 'buttonCarPopulate' and method 'buttonCarPopulateTapped'");
    target.buttonCarPopulate = Utils.castView(view, R.id.button_car_populate, "field 'buttonCarPopulate'", Button.class);
    carPopulateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonCarPopulateTapped(Utils.castParam(p0, "doClick", 0, "buttonCarPopulateTapped", 0));
      }
    });
    // The TextInputLayout that wraps the card stock number field bound above; the two are separate
    // fields.
    target.editLayoutSupervisorLicenceCardStockNo = Utils.findRequiredViewAsType(source, R.id.edit_layout_supervisor_licence_card_stock_no, "field 'editLayoutSupervisorLicenceCardStockNo'", TextInputLayout.class);
    // Bound only for its click handler. The activity has no field for this view, so unbind clears
    // its listener and nothing on the target.
    view = Utils.findRequiredView(source, R.id.button_learning_goals, "method 'buttonLearningGoalsTapped'");
    learningGoalsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonLearningGoalsTapped(Utils.castParam(p0, "doClick", 0, "buttonLearningGoalsTapped", 0));
      }
    });
  }

  /**
   * Runs in a fixed order: the target's fields first, then the listeners, then target itself,
   * which the null check at the top depends on.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after target was cleared, fails here instead of dereferencing null
    // views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the activity's references to views in the layout; one field is
    // cleared for each one bound in the constructor.
    target.editSupervisorLastName = null;
    target.editSupervisorState = null;
    target.editSupervisorLicenceCardStockNo = null;
    target.editSupervisorLicenseNo = null;
    target.editSupervisorLicenseExpiryDate = null;
    target.buttonSupervisorSignature = null;
    target.editVehicleRegistration = null;
    target.editOdometerStart = null;
    target.editOdometerEnd = null;
    target.editStartPlace = null;
    target.editEndPlace = null;
    target.editRoadCondition = null;
    target.editWeatherCondition = null;
    target.editTrafficCondition = null;
    target.editDate = null;
    target.editStartTime = null;
    target.editEndTime = null;
    target.switchIsInstructor = null;
    target.buttonSubmit = null;
    target.layoutForm = null;
    target.layoutIsSupervisorInstructor = null;
    target.buttonSupervisorPopulate = null;
    target.buttonCarPopulate = null;
    target.editLayoutSupervisorLicenceCardStockNo = null;

    // Each anonymous listener holds target, so removing it stops the view from keeping the
    // activity reachable. The stored reference is dropped afterwards.
    supervisorSignatureView.setOnClickListener(null);
    supervisorSignatureView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    supervisorPopulateView.setOnClickListener(null);
    supervisorPopulateView = null;
    carPopulateView.setOnClickListener(null);
    carPopulateView = null;
    learningGoalsView.setOnClickListener(null);
    learningGoalsView = null;

    // Cleared last, so a later unbind hits the check at the top.
    this.target = null;
  }
}
