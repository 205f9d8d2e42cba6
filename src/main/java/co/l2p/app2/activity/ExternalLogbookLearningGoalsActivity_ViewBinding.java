/*
 * Binds the RecyclerView with id recycler_main to ExternalLogbookLearningGoalsActivity's
 * recyclerMain field, and clears it again in unbind. That call is allowed once, because target is
 * nulled at its end.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class ExternalLogbookLearningGoalsActivity_ViewBinding<T extends ExternalLogbookLearningGoalsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ExternalLogbookLearningGoalsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, quoting the description, if the id is missing or is not a RecyclerView.
    target.recyclerMain = Utils.findRequiredViewAsType(source, R.id.recycler_main, "field 'recyclerMain'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind fails here because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerMain = null;

    this.target = null;
  }
}
