/*
 * Connects SupervisorsActivity's list and empty-state views to its layout and sends taps on the
 * add button to buttonAddSupervisorTapped. unbind clears the fields, detaches the listener and
 * drops the target, and it can run only once.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class SupervisorsActivity_ViewBinding<T extends SupervisorsActivity> implements Unbinder {
  protected T target;

  private View viewButtonAddSupervisor;

  @UiThread
  public SupervisorsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_main, "field 'mainRecyclerView'", RecyclerView.class);
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layoutEmpty'", LinearLayout.class);
    // The add button is only a click source: it is kept in viewButtonAddSupervisor but is assigned
    // to no field of the activity.
    view = Utils.findRequiredView(source, R.id.button_add_supervisor, "method 'buttonAddSupervisorTapped'");
    viewButtonAddSupervisor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonAddSupervisorTapped(Utils.castParam(p0, "doClick", 0, "buttonAddSupervisorTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainRecyclerView = null;
    target.layoutEmpty = null;

    // Removing the listener releases the listener's reference to the activity.
    viewButtonAddSupervisor.setOnClickListener(null);
    viewButtonAddSupervisor = null;

    this.target = null;
  }
}
