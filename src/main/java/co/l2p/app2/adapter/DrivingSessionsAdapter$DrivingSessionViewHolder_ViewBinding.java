/*
 * Fills a DrivingSessionViewHolder with the eight views of a driving-session row, and empties them
 * again. The constructor resolves each id in the source view with a type check, using the field
 * description string to report a view that is absent or of another class. unbind sets those same
 * fields to null and drops its target, so a binding serves one holder and a second unbind throws.
 */
package co.l2p.app2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

/**
 * Binding for DrivingSessionsAdapter.DrivingSessionViewHolder: it fills the holder's views from
 * the session row and clears them on unbind.
 */
public class DrivingSessionsAdapter$DrivingSessionViewHolder_ViewBinding<T extends DrivingSessionsAdapter.DrivingSessionViewHolder> implements Unbinder {
  /**
   * Only reference to the holder; it is null after unbind.
   */
  protected T target;

  @UiThread
  public DrivingSessionsAdapter$DrivingSessionViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Ids must match the row layout inflated by DrivingSessionsAdapter. A lookup that fails stops
    // the constructor partway, leaving the earlier fields set.
    target.textSupervisorName = Utils.findRequiredViewAsType(source, R.id.text_supervisor_name, "field 'textSupervisorName'", TextView.class);
    target.textSessionDate = Utils.findRequiredViewAsType(source, R.id.text_session_date, "field 'textSessionDate'", TextView.class);
    target.textTrackDistance = Utils.findRequiredViewAsType(source, R.id.text_track_distance, "field 'textTrackDistance'", TextView.class);
    target.textTrackTime = Utils.findRequiredViewAsType(source, R.id.text_track_time, "field 'textTrackTime'", TextView.class);
    target.textTrackSpeed = Utils.findRequiredViewAsType(source, R.id.text_track_speed, "field 'textTrackSpeed'", TextView.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textSupervisorName = null;
    target.textSessionDate = null;
    target.textTrackDistance = null;
    target.textTrackTime = null;
    target.textTrackSpeed = null;
    target.imageProfile = null;
    target.listItemView = null;
    target.card_view = null;

    // Clearing the target last lets the null check at the top reject any later call.
    this.target = null;
  }
}
