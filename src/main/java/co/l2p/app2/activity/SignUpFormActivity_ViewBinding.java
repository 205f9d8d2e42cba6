/*
 * Binds SignUpFormActivity's registration form. The constructor finds twenty-seven widgets by id
 * and assigns them to target fields: edit texts, switches, layouts and TextInputLayout wrappers.
 * It also routes debounced taps on the card stock, register and terms buttons to their tapped
 * methods. unbind nulls the same twenty-seven fields, detaches the three listeners through the
 * private View references, and clears target, so a second call throws. The lookups fail as soon as
 * the layout lacks a required id or holds a view of the wrong class.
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

public class SignUpFormActivity_ViewBinding<T extends SignUpFormActivity> implements Unbinder {
  protected T target;

  /**
   * These three references cover the click targets; button_tnc is reachable only through
   * viewButtonTnc, because the activity keeps no field for it.
   */
  private View viewButtonCardStockNo;

  private View viewButtonRegister;

  private View viewButtonTnc;

  @UiThread
  public SignUpFormActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Both role-specific containers are required, so a layout lacking either one throws here.
    target.layoutOnlyLearner = Utils.findRequiredViewAsType(source, R.id.layout_only_learner, "field 'layoutOnlyLearner'", LinearLayout.class);
    target.layoutOnlySupervisor = Utils.findRequiredViewAsType(source, R.id.layout_only_supervisor, "field 'layoutOnlySupervisor'", LinearLayout.class);
    target.editFirstName = Utils.findRequiredViewAsType(source, R.id.edit_first_name, "field 'editFirstName'", AppCompatEditText.class);
    target.editLastName = Utils.findRequiredViewAsType(source, R.id.edit_last_name, "field 'editLastName'", AppCompatEditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", AppCompatEditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", AppCompatEditText.class);
    target.editPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.edit_password_confirm, "field 'editPasswordConfirm'", AppCompatEditText.class);
    target.editGsm = Utils.findRequiredViewAsType(source, R.id.edit_gsm, "field 'editGsm'", AppCompatEditText.class);
    target.editDateOfBirth = Utils.findRequiredViewAsType(source, R.id.edit_date_of_birth, "field 'editDateOfBirth'", AppCompatEditText.class);
    target.editState = Utils.findRequiredViewAsType(source, R.id.edit_state, "field 'editState'", AppCompatEditText.class);
    // The view with this id must be a platform Switch or a subclass, or the cast check fails.
    target.switchIsTemporaryLicence = Utils.findRequiredViewAsType(source, R.id.switch_is_temporary_licence, "field 'switchIsTemporaryLicence'", Switch.class);
    // The card stock button becomes both a field and a click target from a single lookup, and that
    // same object is kept for unbind.
    view = Utils.findRequiredView(source, R.id.button_card_stock_no, "field 'buttonCardStockNo' and method 'buttonCardStockNoTapped'");
    target.buttonCardStockNo = Utils.castView(view, R.id.button_card_stock_no, "field 'buttonCardStockNo'", AppCompatButton.class);
    viewButtonCardStockNo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonCardStockNoTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonCardStockNoTapped", 0));
      }
    });
    target.editLicenseCardStockNo = Utils.findRequiredViewAsType(source, R.id.edit_license_card_stock_no, "field 'editLicenseCardStockNo'", AppCompatEditText.class);
    target.editLicenceGracePeriodIssueDate = Utils.findRequiredViewAsType(source, R.id.edit_licence_grace_period_issue_date, "field 'editLicenceGracePeriodIssueDate'", AppCompatEditText.class);
    // The TextInputLayout wrappers are bound separately from their edit texts, giving the activity
    // both the container and the text field for the grace period and card stock inputs.
    target.editLayoutLicenceGracePeriodIssueDate = Utils.findRequiredViewAsType(source, R.id.edit_layout_licence_grace_period_issue_date, "field 'editLayoutLicenceGracePeriodIssueDate'", TextInputLayout.class);
    target.editLayoutLicenceCardStockNo = Utils.findRequiredViewAsType(source, R.id.edit_layout_licence_card_stock_no, "field 'editLayoutLicenceCardStockNo'", TextInputLayout.class);
    target.editPermitNo = Utils.findRequiredViewAsType(source, R.id.edit_permit_no, "field 'editPermitNo'", AppCompatEditText.class);
    target.editPermitExpiryDate = Utils.findRequiredViewAsType(source, R.id.edit_permit_expiry_date, "field 'editPermitExpiryDate'", AppCompatEditText.class);
    target.editLicenseClass = Utils.findRequiredViewAsType(source, R.id.edit_license_class, "field 'editLicenseClass'", AppCompatEditText.class);
    target.editLicenseNo = Utils.findRequiredViewAsType(source, R.id.edit_license_no, "field 'editLicenseNo'", AppCompatEditText.class);
    target.editLicenseExpiryDate = Utils.findRequiredViewAsType(source, R.id.edit_license_expiry_date, "field 'editLicenseExpiryDate'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.button_register, "field 'buttonRegister' and method 'buttonRegisterTapped'");
    // Unlike the other field buttons, this one is cast to plain Button, so any Button subclass
    // with this id passes.
    target.buttonRegister = Utils.castView(view, R.id.button_register, "field 'buttonRegister'", Button.class);
    viewButtonRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonRegisterTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonRegisterTapped", 0));
      }
    });
    target.layoutForm = Utils.findRequiredViewAsType(source, R.id.layout_form, "field 'layoutForm'", LinearLayout.class);
    target.textInputLayoutPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.text_input_layout_password_confirm, "field 'textInputLayoutPasswordConfirm'", TextInputLayout.class);
    target.textInputLayoutPassword = Utils.findRequiredViewAsType(source, R.id.text_input_layout_password, "field 'textInputLayoutPassword'", TextInputLayout.class);
    target.switchIsTncAccepted = Utils.findRequiredViewAsType(source, R.id.switch_is_tnc_accepted, "field 'switchIsTncAccepted'", Switch.class);
    target.layoutTnc = Utils.findRequiredViewAsType(source, R.id.layout_tnc, "field 'layoutTnc'", LinearLayout.class);
    // button_tnc is bound only for its click, so its type is not checked here; the Button cast
    // happens at tap time instead.
    view = Utils.findRequiredView(source, R.id.button_tnc, "method 'buttonTncTapped'");
    viewButtonTnc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam throws when tapped if the view with id button_tnc is not a Button, since
        // nothing checked its type during binding.
        target.buttonTncTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonTncTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once target is null from an earlier unbind, this throws before any field or view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // This mirrors the constructor field for field, so no view stays referenced by the activity
    // after unbind.
    target.layoutOnlyLearner = null;
    target.layoutOnlySupervisor = null;
    target.editFirstName = null;
    target.editLastName = null;
    target.editEmail = null;
    target.editPassword = null;
    target.editPasswordConfirm = null;
    target.editGsm = null;
    target.editDateOfBirth = null;
    target.editState = null;
    target.switchIsTemporaryLicence = null;
    target.buttonCardStockNo = null;
    target.editLicenseCardStockNo = null;
    target.editLicenceGracePeriodIssueDate = null;
    target.editLayoutLicenceGracePeriodIssueDate = null;
    target.editLayoutLicenceCardStockNo = null;
    target.editPermitNo = null;
    target.editPermitExpiryDate = null;
    target.editLicenseClass = null;
    target.editLicenseNo = null;
    target.editLicenseExpiryDate = null;
    target.buttonRegister = null;
    target.layoutForm = null;
    target.textInputLayoutPasswordConfirm = null;
    target.textInputLayoutPassword = null;
    target.switchIsTncAccepted = null;
    target.layoutTnc = null;

    // Detaching the listeners drops the captured target from each view before the references are
    // released.
    viewButtonCardStockNo.setOnClickListener(null);
    viewButtonCardStockNo = null;
    viewButtonRegister.setOnClickListener(null);
    viewButtonRegister = null;
    viewButtonTnc.setOnClickListener(null);
    viewButtonTnc = null;

    this.target = null;
  }
}
