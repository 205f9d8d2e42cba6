/*
 * Puts the WebView with id webview into HelpWebActivity's webview field. unbind clears that field
 * and then target, so a second call throws IllegalStateException.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class HelpWebActivity_ViewBinding<T extends HelpWebActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HelpWebActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws, quoting the description, if the layout has no such id or the view is not a WebView.
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webview = null;

    this.target = null;
  }
}
