/*
 * Connects DriveTracked2Activity to its layout: the constructor finds the goals recycler and the
 * submit button in the given view tree, stores the recycler on the target, and routes button
 * clicks through a debouncing listener to buttonSubmitSessionTapped. unbind undoes all of this and
 * clears target, so a second call throws IllegalStateException.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class DriveTracked2Activity_ViewBinding<T extends DriveTracked2Activity> implements Unbinder {
  protected T target;

  private View viewButtonSubmitSession;

  @UiThread
  public DriveTracked2Activity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.recyclerMain = Utils.findRequiredViewAsType(source, R.id.recycler_main, "field 'recyclerMain'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.button_submit_session, "method 'buttonSubmitSessionTapped'");
    viewButtonSubmitSession = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap does not start
    // two submits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonSubmitSessionTapped(Utils.<Button>castParam(p0, "doClick", 0, "buttonSubmitSessionTapped", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerMain = null;

    viewButtonSubmitSession.setOnClickListener(null);
    viewButtonSubmitSession = null;

    this.target = null;
  }
}
