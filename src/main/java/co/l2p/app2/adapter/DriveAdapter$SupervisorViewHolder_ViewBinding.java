/*
 * Looks up seven views in a row's view tree by resource id and stores each, cast to its widget
 * type, in the matching field of a view holder. The constructor must run before unbind, which
 * nulls those same fields and its own reference; a second unbind throws IllegalStateException.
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
 * Binding for DriveAdapter.SupervisorViewHolder: it fills the holder's view fields from the
 * supervisor row and clears them on unbind.
 */
public class DriveAdapter$SupervisorViewHolder_ViewBinding<T extends DriveAdapter.SupervisorViewHolder> implements Unbinder {
  /**
   * The holder being bound; set by the constructor and reset to null by unbind, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public DriveAdapter$SupervisorViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row or the view has another type;
    // the quoted field name is only used in that error message.
    target.textSupervisorName = Utils.findRequiredViewAsType(source, R.id.text_supervisor_name, "field 'textSupervisorName'", TextView.class);
    target.textSupervisorDetail = Utils.findRequiredViewAsType(source, R.id.text_supervisor_detail, "field 'textSupervisorDetail'", TextView.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.imageMore = Utils.findRequiredViewAsType(source, R.id.image_more, "field 'imageMore'", ImageView.class);
    target.imageArrow = Utils.findRequiredViewAsType(source, R.id.image_arrow, "field 'imageArrow'", ImageView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Fails fast rather than nulling fields on a holder that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textSupervisorName = null;
    target.textSupervisorDetail = null;
    target.imageProfile = null;
    target.imageMore = null;
    target.imageArrow = null;
    target.listItemView = null;
    target.card_view = null;

    this.target = null;
  }
}
