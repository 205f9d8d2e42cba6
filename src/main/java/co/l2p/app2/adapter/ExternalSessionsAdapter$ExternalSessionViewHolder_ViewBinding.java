/*
 * Wires an ExternalSessionViewHolder to its six row views, and releases them. Each view is found
 * by id in the source view. The typed lookups also check the view's class, while viewLine is
 * fetched as a plain View. unbind nulls every bound field and then its own target, so it may be
 * called once per binding.
 */
package co.l2p.app2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

/**
 * Binding for ExternalSessionsAdapter.ExternalSessionViewHolder: it fills the holder's view
 * fields from the row layout and clears them on unbind.
 */
public class ExternalSessionsAdapter$ExternalSessionViewHolder_ViewBinding<T extends ExternalSessionsAdapter.ExternalSessionViewHolder> implements Unbinder {
  /**
   * Cleared by unbind; a null value here means the bindings are already released.
   */
  protected T target;

  @UiThread
  public ExternalSessionsAdapter$ExternalSessionViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The ids must exist in the inflated external session row; otherwise the required lookup fails
    // before the holder can be used.
    target.textSupervisorName = Utils.findRequiredViewAsType(source, R.id.text_supervisor_name, "field 'textSupervisorName'", TextView.class);
    target.textExternalSessionDetail = Utils.findRequiredViewAsType(source, R.id.text_external_session_detail, "field 'textExternalSessionDetail'", TextView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
    target.imageMore = Utils.findRequiredViewAsType(source, R.id.image_more, "field 'imageMore'", ImageView.class);
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textSupervisorName = null;
    target.textExternalSessionDetail = null;
    target.listItemView = null;
    target.card_view = null;
    target.imageMore = null;
    target.viewLine = null;

    this.target = null;
  }
}
