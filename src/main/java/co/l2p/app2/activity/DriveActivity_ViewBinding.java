/*
 * Binds DriveActivity's list and empty panel to its fields and nulls them on unbind; it attaches
 * no click handlers.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class DriveActivity_ViewBinding<T extends DriveActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DriveActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_main, "field 'mainRecyclerView'", RecyclerView.class);
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layoutEmpty'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Target is nulled at the end, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainRecyclerView = null;
    target.layoutEmpty = null;

    this.target = null;
  }
}
