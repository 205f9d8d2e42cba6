/*
 * Connects DriveCheckActivity to its layout. The constructor looks up each view by id, stores it
 * in the activity's fields, and attaches click listeners that call the activity's tap handlers;
 * unbind undoes all of it. ButterKnife's DebouncingOnClickListener ignores a click that comes
 * right after another one, which keeps a double tap from starting two handlers.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

/**
 * Keeps the three clickable views so unbind can remove their listeners. A null target marks the
 * binding as already cleared.
 */
public class DriveCheckActivity_ViewBinding<T extends DriveCheckActivity> implements Unbinder {
  protected T target;

  private View viewButtonStartSession;

  private View viewLayoutOdometer;

  private View viewButtonCar;

  /**
   * Each lookup throws if its id is missing from source, and the quoted text names the field or
   * method in that error. Utils.castParam casts the clicked view to the Button parameter the
   * handler expects.
   */
  @UiThread
  public DriveCheckActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_start_session, "field 'buttonStartSession' and method 'buttonStartSessionTapped'");
    target.buttonStartSession = Utils.castView(view, R.id.button_start_session, "field 'buttonStartSession'", Button.class);
    viewButtonStartSession = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonStartSessionTapped(Utils.castParam(p0, "doClick", 0, "buttonStartSessionTapped", 0));
      }
    });
    target.textCar = Utils.findRequiredViewAsType(source, R.id.text_car, "field 'textCar'", TextView.class);
    target.textOdometerInfo = Utils.findRequiredViewAsType(source, R.id.text_odometer_info, "field 'textOdometerInfo'", TextView.class);
    target.editOdometer = Utils.findRequiredViewAsType(source, R.id.edit_odometer, "field 'editOdometer'", EditText.class);
    target.imageCheckCar = Utils.findRequiredViewAsType(source, R.id.image_check_car, "field 'imageCheckCar'", ImageView.class);
    target.imageCheckOdometer = Utils.findRequiredViewAsType(source, R.id.image_check_odometer, "field 'imageCheckOdometer'", ImageView.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.imageProfile2 = Utils.findRequiredViewAsType(source, R.id.image_profile2, "field 'imageProfile2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_odometer, "field 'layoutOdometer' and method 'layoutOdometerTapped'");
    target.layoutOdometer = Utils.castView(view, R.id.layout_odometer, "field 'layoutOdometer'", LinearLayout.class);
    viewLayoutOdometer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layoutOdometerTapped();
      }
    });
    // The car button has no field, only a click handler, so its view is kept just so the listener
    // can be cleared.
    view = Utils.findRequiredView(source, R.id.button_car, "method 'buttonCarTapped'");
    viewButtonCar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonCarTapped(Utils.castParam(p0, "doClick", 0, "buttonCarTapped", 0));
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target is already null. Otherwise it clears
   * the activity's view fields, then detaches each listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonStartSession = null;
    target.textCar = null;
    target.textOdometerInfo = null;
    target.editOdometer = null;
    target.imageCheckCar = null;
    target.imageCheckOdometer = null;
    target.imageProfile = null;
    target.imageProfile2 = null;
    target.layoutOdometer = null;

    viewButtonStartSession.setOnClickListener(null);
    viewButtonStartSession = null;
    viewLayoutOdometer.setOnClickListener(null);
    viewLayoutOdometer = null;
    viewButtonCar.setOnClickListener(null);
    viewButtonCar = null;

    this.target = null;
  }
}
