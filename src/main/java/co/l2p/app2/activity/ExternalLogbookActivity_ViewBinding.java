/*
 * Connects ExternalLogbookActivity to its layout: the list and the empty-state layout are stored
 * on the target, and the add button gets a debouncing click listener that calls
 * buttonAddExternalSessionTapped. The required lookups throw at bind time if an id is missing from
 * the layout. unbind nulls the two views, detaches and drops the button listener and clears
 * target, so a second call throws IllegalStateException instead of unbinding twice.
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

public class ExternalLogbookActivity_ViewBinding<T extends ExternalLogbookActivity> implements Unbinder {
  protected T target;

  private View viewButtonAddExternalSession;

  @UiThread
  public ExternalLogbookActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_main, "field 'mainRecyclerView'", RecyclerView.class);
    target.layoutEmpty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layoutEmpty'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_add_external_session, "method 'buttonAddExternalSessionTapped'");
    viewButtonAddExternalSession = view;
    // Rapid repeat taps are filtered, so one quick double tap does not open two add screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonAddExternalSessionTapped(Utils.<Button>castParam(p0, "doClick", 0, "buttonAddExternalSessionTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainRecyclerView = null;
    target.layoutEmpty = null;

    viewButtonAddExternalSession.setOnClickListener(null);
    viewButtonAddExternalSession = null;

    this.target = null;
  }
}
