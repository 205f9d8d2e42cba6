/*
 * Connects the six view fields of a LearningGoalsAdapter.GoalViewHolder to children of a goal row,
 * and clears them again. The constructor stores the holder and resolves each field by id in the
 * source view. unbind nulls all fields and the stored target, so it may run only once.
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

public class LearningGoalsAdapter$GoalViewHolder_ViewBinding<T extends LearningGoalsAdapter.GoalViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public  LearningGoalsAdapter$GoalViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup throws when the id is absent or its view has another class, naming the quoted
    // field in the error.
    target.textNo = Utils.findRequiredViewAsType(source, R.id.text_no, "field 'textNo'", TextView.class);
    target.textGoal = Utils.findRequiredViewAsType(source, R.id.text_goal, "field 'textGoal'", TextView.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
    target.imageBadge = Utils.findRequiredViewAsType(source, R.id.image_badge, "field 'imageBadge'", ImageView.class);
    target.imageArrow = Utils.findRequiredViewAsType(source, R.id.image_arrow, "field 'imageArrow'", ImageView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null after a first unbind, so calling again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textNo = null;
    target.textGoal = null;
    target.card_view = null;
    target.imageBadge = null;
    target.imageArrow = null;
    target.listItemView = null;

    this.target = null;
  }
}
