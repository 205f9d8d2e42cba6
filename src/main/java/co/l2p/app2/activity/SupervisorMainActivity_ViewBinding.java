/*
 * Connects SupervisorMainActivity's view fields to the views in its layout and sends taps on the
 * approve button to buttonApproveSessionTapped. The constructor does the lookups and attaches the
 * listener; unbind clears the fields, detaches the listener and drops the target. The target can
 * be unbound only once.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class SupervisorMainActivity_ViewBinding<T extends SupervisorMainActivity> implements Unbinder {
  protected T target;

  /**
   * The approve button is kept here so unbind can detach its listener after the target's fields
   * are cleared.
   */
  private View viewButtonApproveSession;

  @UiThread
  public SupervisorMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the view is missing from the layout or has
    // the wrong type, so a layout mismatch fails during binding rather than later.
    target.layoutDriveApproveStart = Utils.findRequiredViewAsType(source, R.id.layout_drive_approve_start, "field 'layoutDriveApproveStart'", LinearLayout.class);
    target.layoutDriveApproveEnd = Utils.findRequiredViewAsType(source, R.id.layout_drive_approve_end, "field 'layoutDriveApproveEnd'", LinearLayout.class);
    target.textDriveApproveStatus = Utils.findRequiredViewAsType(source, R.id.text_drive_approve_status, "field 'textDriveApproveStatus'", TextView.class);
    target.textCar = Utils.findRequiredViewAsType(source, R.id.text_car, "field 'textCar'", TextView.class);
    target.textOdometerStart = Utils.findRequiredViewAsType(source, R.id.text_odometer_start, "field 'textOdometerStart'", TextView.class);
    target.textOdometerEnd = Utils.findRequiredViewAsType(source, R.id.text_odometer_end, "field 'textOdometerEnd'", TextView.class);
    target.textRoad = Utils.findRequiredViewAsType(source, R.id.text_road, "field 'textRoad'", TextView.class);
    target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
    target.textTraffic = Utils.findRequiredViewAsType(source, R.id.text_traffic, "field 'textTraffic'", TextView.class);
    target.textGoal = Utils.findRequiredViewAsType(source, R.id.text_goal, "field 'textGoal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_approve_session, "field 'buttonApproveSession' and method 'buttonApproveSessionTapped'");
    target.buttonApproveSession = Utils.castView(view, R.id.button_approve_session, "field 'buttonApproveSession'", Button.class);
    viewButtonApproveSession = view;
    // ButterKnife's debouncing listener ignores extra clicks that arrive before the first one has
    // been handled, which keeps a double tap from sending two approval calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to the Button parameter that buttonApproveSessionTapped
        // declares.
        target.buttonApproveSessionTapped(Utils.castParam(p0, "doClick", 0, "buttonApproveSessionTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutDriveApproveStart = null;
    target.layoutDriveApproveEnd = null;
    target.textDriveApproveStatus = null;
    target.textCar = null;
    target.textOdometerStart = null;
    target.textOdometerEnd = null;
    target.textRoad = null;
    target.textWeather = null;
    target.textTraffic = null;
    target.textGoal = null;
    target.buttonApproveSession = null;

    // Removing the listener releases the listener's reference to the activity.
    viewButtonApproveSession.setOnClickListener(null);
    viewButtonApproveSession = null;

    this.target = null;
  }
}
