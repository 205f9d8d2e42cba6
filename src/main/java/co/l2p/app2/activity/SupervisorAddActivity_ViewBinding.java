/*
 * Binds SupervisorAddActivity's licence number field and routes debounced taps on the add button
 * to buttonAddSupervisorTapped. unbind clears the field, removes the listener and then target, and
 * throws if called twice.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class SupervisorAddActivity_ViewBinding<T extends SupervisorAddActivity> implements Unbinder {
  protected T target;

  private View viewButtonAddSupervisor;

  @UiThread
  public SupervisorAddActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editSupervisorLicenseNo = Utils.findRequiredViewAsType(source, R.id.edit_supervisor_license_no, "field 'editSupervisorLicenseNo'", AppCompatEditText.class);
    // The add button is located only for its click, so its type is checked as Button when tapped
    // rather than here.
    view = Utils.findRequiredView(source, R.id.button_add_supervisor, "method 'buttonAddSupervisorTapped'");
    viewButtonAddSupervisor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonAddSupervisorTapped(Utils.<Button>castParam(v, "doClick", 0, "buttonAddSupervisorTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Once target is null, a second unbind throws instead of touching the already cleared view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editSupervisorLicenseNo = null;

    viewButtonAddSupervisor.setOnClickListener(null);
    viewButtonAddSupervisor = null;

    this.target = null;
  }
}
