/*
 * Connects the seven view fields of a LearnersAdapter.LearnerViewHolder to children of one row
 * view, and later disconnects them. The constructor stores the holder and looks up each child by
 * id in the source view. unbind sets every field and the stored target back to null, so it can
 * succeed only once per binding.
 */
package co.l2p.app2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.l2p.app2.R;

public class LearnersAdapter$LearnerViewHolder_ViewBinding<T extends LearnersAdapter.LearnerViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public  LearnersAdapter$LearnerViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or holds a different view
    // class, and the quoted field name is what the error message reports.
    target.textLearnerName = Utils.findRequiredViewAsType(source, R.id.text_learner_name, "field 'textLearnerName'", TextView.class);
    target.textLearnerDetail = Utils.findRequiredViewAsType(source, R.id.text_learner_detail, "field 'textLearnerDetail'", TextView.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.listItemView = Utils.findRequiredViewAsType(source, R.id.list_item_view, "field 'listItemView'", LinearLayout.class);
    target.card_view = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'card_view'", CardView.class);
    target.imageMore = Utils.findRequiredViewAsType(source, R.id.image_more, "field 'imageMore'", ImageView.class);
    target.buttonApprove = Utils.findRequiredViewAsType(source, R.id.button_approve, "field 'buttonApprove'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of the first unbind, so a second call ends here with an
    // exception instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textLearnerName = null;
    target.textLearnerDetail = null;
    target.imageProfile = null;
    target.listItemView = null;
    target.card_view = null;
    target.imageMore = null;
    target.buttonApprove = null;

    this.target = null;
  }
}
