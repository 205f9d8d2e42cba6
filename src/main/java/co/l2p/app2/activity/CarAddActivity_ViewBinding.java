/*
 * Connects CarAddActivity's two text fields to its views and the add-car button to
 * buttonAddCarTapped, then clears all of them again on unbind.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class CarAddActivity_ViewBinding<T extends CarAddActivity> implements Unbinder {
  protected T target;

  private View viewButtonAddCar;

  @UiThread
  public CarAddActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", AppCompatEditText.class);
    target.editRegistrationNo = Utils.findRequiredViewAsType(source, R.id.edit_registration_no, "field 'editRegistrationNo'", AppCompatEditText.class);
    // The button is kept in a field so unbind can later detach its listener.
    viewButtonAddCar = Utils.findRequiredView(source, R.id.button_add_car, "method 'buttonAddCarTapped'");
    // DebouncingOnClickListener ignores taps that arrive before the previous click has been
    // dispatched, and castParam casts the clicked view to the parameter type the target method
    // declares.
    viewButtonAddCar.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonAddCarTapped(Utils.castParam(p0, "doClick", 0, "buttonAddCarTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Target is nulled at the end of unbind, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editName = null;
    target.editRegistrationNo = null;

    viewButtonAddCar.setOnClickListener(null);
    viewButtonAddCar = null;

    this.target = null;
  }
}
