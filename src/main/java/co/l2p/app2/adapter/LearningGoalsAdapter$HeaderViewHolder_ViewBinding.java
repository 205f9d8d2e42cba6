/*
 * Connects the three view fields of a LearningGoalsAdapter.HeaderViewHolder to children of a
 * header row by id. unbind clears them and the stored target, and a second unbind throws.
 */
package co.l2p.app2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class LearningGoalsAdapter$HeaderViewHolder_ViewBinding<T extends LearningGoalsAdapter.HeaderViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public  LearningGoalsAdapter$HeaderViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if this id is not in the source view, naming textGoal in the error.
    target.textGoal = Utils.findRequiredViewAsType(source, R.id.text_goal, "field 'textGoal'", TextView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textGoal = null;
    target.listItemView = null;
    target.card_view = null;

    this.target = null;
  }
}
