/*
 * Binds LearnersActivity's recycler view and empty-state layout by id from a source view, and
 * clears both fields in unbind, which throws if it is called a second time.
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

public class LearnersActivity_ViewBinding<T extends LearnersActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LearnersActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception if its id is missing or the view is not of the given
    // type.
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_main, "field 'mainRecyclerView'", RecyclerView.class);
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layoutEmpty'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainRecyclerView = null;
    target.layoutEmpty = null;

    this.target = null;
  }
}
