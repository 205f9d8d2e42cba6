/*
 * Connects DriveTrackOldActivity's two profile images and its end-session click handler to views
 * under a given root, then releases them in unbind. Missing views make the constructor fail.
 * Clicks pass through a debouncing listener and are cast to Button before reaching
 * buttonEndSessionTapped. unbind nulls the fields, detaches the listener and throws on a second
 * call.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class DriveTrackOldActivity_ViewBinding<T extends DriveTrackOldActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener from the same view.
   */
  private View viewButtonEndSession;

  @UiThread
  public DriveTrackOldActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.imageProfile2 = Utils.findRequiredViewAsType(source, R.id.image_profile2, "field 'imageProfile2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_end_session, "method 'buttonEndSessionTapped'");
    viewButtonEndSession = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonEndSessionTapped(Utils.<Button>castParam(p0, "doClick", 0, "buttonEndSessionTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageProfile = null;
    target.imageProfile2 = null;

    viewButtonEndSession.setOnClickListener(null);
    viewButtonEndSession = null;

    this.target = null;
  }
}
