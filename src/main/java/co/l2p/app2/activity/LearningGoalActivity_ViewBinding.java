/*
 * Binds LearningGoalActivity's webview and layoutInfo fields by id from a source view, and each
 * lookup fails if its view is absent or of another type. unbind nulls both fields and then clears
 * target, so a repeated unbind throws.
 */
package co.l2p.app2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class LearningGoalActivity_ViewBinding<T extends LearningGoalActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LearningGoalActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.layoutInfo = Utils.findRequiredViewAsType(source, R.id.layout_info, "field 'layoutInfo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webview = null;
    target.layoutInfo = null;

    this.target = null;
  }
}
