/*
 * Connects a SupervisorsAdapter.SupervisorViewHolder to its row views on creation, and disconnects
 * it on unbind. The constructor writes seven lookups straight into the holder, which keeps those
 * fields visible to this package. unbind writes null into the same seven fields before dropping
 * the target, and a repeat call throws IllegalStateException.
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
 * Fills the SupervisorViewHolder fields by id; each lookup throws if the view is missing or of
 * another type, so the layout must hold all seven.
 */
public class SupervisorsAdapter$SupervisorViewHolder_ViewBinding<T extends SupervisorsAdapter.SupervisorViewHolder> implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind relies on this.
   */
  protected T target;

  @UiThread
  public SupervisorsAdapter$SupervisorViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.textSupervisorName = Utils.findRequiredViewAsType(source, R.id.text_supervisor_name, "field 'textSupervisorName'", TextView.class);
    target.textSupervisorDetail = Utils.findRequiredViewAsType(source, R.id.text_supervisor_detail, "field 'textSupervisorDetail'", TextView.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.imageMore = Utils.findRequiredViewAsType(source, R.id.image_more, "field 'imageMore'", ImageView.class);
    target.imageArrow = Utils.findRequiredViewAsType(source, R.id.image_arrow, "field 'imageArrow'", ImageView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textSupervisorName = null;
    target.textSupervisorDetail = null;
    target.imageProfile = null;
    target.imageMore = null;
    target.imageArrow = null;
    target.listItemView = null;
    target.card_view = null;

    // Dropping the reference last releases the holder from this binding and makes any later unbind
    // call fail.
    this.target = null;
  }
}
