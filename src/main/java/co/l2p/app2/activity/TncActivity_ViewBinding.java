/*
 * Assigns TncActivity's web view from its layout and clears it again in unbind. The lookup throws
 * if the view is missing or is not a WebView, and unbinding a second time throws as well.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class TncActivity_ViewBinding<T extends TncActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TncActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webview = null;

    this.target = null;
  }
}
