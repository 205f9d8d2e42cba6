/*
 * Binds CarsActivity's list, empty panel and empty-state text to its fields and routes add-car
 * taps to the activity. On unbind it nulls all of these and detaches the click listener, so the
 * activity holds no stale views.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class CarsActivity_ViewBinding<T extends CarsActivity> implements Unbinder {
  protected T target;

  private View viewButtonAddCar;

  @UiThread
  public CarsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id or the view has a different type,
    // so the layout and these fields must match.
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_main, "field 'mainRecyclerView'", RecyclerView.class);
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layoutEmpty'", LinearLayout.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'textEmpty'", TextView.class);
    // The add-car button is bound to buttonAddCarTapped; that method name must stay in step
    // with CarsActivity.
    viewButtonAddCar = Utils.findRequiredView(source, R.id.button_add_car, "method 'buttonAddCarTapped'");
    // The debouncing listener drops a tap that arrives before the previous click has been
    // dispatched, so a quick double tap opens one add screen.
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
    // Target is nulled at the end, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainRecyclerView = null;
    target.layoutEmpty = null;
    target.textEmpty = null;

    // Clearing the listener drops the anonymous class's reference to the activity.
    viewButtonAddCar.setOnClickListener(null);
    viewButtonAddCar = null;

    this.target = null;
  }
}
