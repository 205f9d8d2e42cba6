/*
 * Connects a CarViewHolder to the views of one inflated car row, and later releases them. The
 * constructor looks up each view by id in the source view and stores it straight into the holder's
 * fields, so those fields must stay non-private. unbind nulls the same six fields and then its own
 * target, and may run only once.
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
 * Binding for CarsAdapter.CarViewHolder: it fills the holder's view fields from the row layout and
 * clears them on unbind.
 */
public class CarsAdapter$CarViewHolder_ViewBinding<T extends CarsAdapter.CarViewHolder> implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, which is how a second unbind is detected.
   */
  protected T target;

  @UiThread
  public CarsAdapter$CarViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.textCarName = Utils.findRequiredViewAsType(source, R.id.text_car_name, "field 'textCarName'", TextView.class);
    target.textCarDetail = Utils.findRequiredViewAsType(source, R.id.text_car_detail, "field 'textCarDetail'", TextView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
    target.imageMore = Utils.findRequiredViewAsType(source, R.id.image_more, "field 'imageMore'", ImageView.class);
    // viewLine is looked up without a type check because the field is a plain View.
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textCarName = null;
    target.textCarDetail = null;
    target.listItemView = null;
    target.card_view = null;
    target.imageMore = null;
    target.viewLine = null;

    this.target = null;
  }
}
