package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.l2p.app2.R;

/**
 * Only the click handler is bound here; there is no field. The button with id buttonEmail calls
 * buttonEmailTapped on the target, so renaming that method requires changing this call as well.
 */
public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  protected T target;

  private View emailButtonView;

  @UiThread
  public HelpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonEmail, "method 'buttonEmailTapped'");
    emailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonEmailTapped(Utils.castParam(p0, "doClick", 0, "buttonEmailTapped", 0));
      }
    });
  }

  /**
   * Detaches the listener so the view no longer references the activity. A second call throws
   * because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    emailButtonView.setOnClickListener(null);
    emailButtonView = null;

    this.target = null;
  }
}
