/*
 * Shows the learners linked to a supervisor in a RecyclerView, one row per element of the
 * dataset's learners list. Each row shows the learner's name, a status line and a round profile
 * photo loaded with Picasso. A linked learner gets a more-options icon, while a pending one gets
 * an approve button instead. Taps on approve, or on the delete item of the row's popup menu, go to
 * the listener with the link's id; the adapter itself changes no data.
 */
package co.l2p.app2.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.LearnerSupervisor;
import co.l2p.app2.model.LearnersDTO;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class LearnersAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This empty value is replaced by whatever the constructor receives.
     */
    private LearnersDTO mDataset = new LearnersDTO();
    private LearnersAdapterListener learnersAdapterListener;
    private Context context;

    public LearnersAdapter(LearnersDTO dataset, Context context,
                           LearnersAdapterListener listener) {
        mDataset = dataset;

        this.context = context;
        learnersAdapterListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one row kind, so every position reports type 0 and onCreateViewHolder ignores
        // viewType.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // attachToRoot is false because RecyclerView attaches the row view itself.
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_learner, parent, false);
        return new LearnerViewHolder(v);
    }

    class LearnerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_learner_name) TextView textLearnerName;
        @BindView(R.id.text_learner_detail) TextView textLearnerDetail;
        @BindView(R.id.image_profile) ImageView imageProfile;
        @BindView(R.id.list_item_view) LinearLayout listItemView;
        @BindView(R.id.card_view) CardView card_view;
        @BindView(R.id.image_more) ImageView imageMore;
        @BindView(R.id.button_approve) Button buttonApprove;


        LearnerViewHolder(View v) {
            super(v);
            // Fills the annotated fields from the list_item_learner layout, and throws if one of
            // the ids is not in it.
            ButterKnife.bind(this, v);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This cast holds only because onCreateViewHolder always creates a LearnerViewHolder.
        final LearnerViewHolder viewHolder = (LearnerViewHolder)holder;

        // The position is within range because getItemCount reports the size of this same list.
        final LearnerSupervisor learnerSupervisor = mDataset.learners.get(position);

        // Both branches set both visibilities and the text, so a recycled row never keeps the
        // other state.
        if (learnerSupervisor.isOk4Supervisor) {
            viewHolder.imageMore.setVisibility(View.VISIBLE);
            viewHolder.buttonApprove.setVisibility(View.GONE);
            viewHolder.textLearnerDetail.setText("Linked learner driver");
        } else {
            viewHolder.imageMore.setVisibility(View.GONE);
            viewHolder.buttonApprove.setVisibility(View.VISIBLE);
            viewHolder.textLearnerDetail.setText("Waiting for approval");
        }

        // The listener is replaced on every bind and captures this row's entry, so a recycled view
        // reports the id of the learner it now shows.
        viewHolder.buttonApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                learnersAdapterListener.onClickButtonApprove(learnerSupervisor.id);
            }
        });


        // Tapping anywhere on the row opens the options menu, anchored to the more-options icon of
        // the same row.
        viewHolder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popupMenu;

                popupMenu = new PopupMenu(context, viewHolder.imageMore);
                popupMenu.inflate(R.menu.learners_options_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the delete item is acted on. Returning false reports the click as
                        // not consumed.
                        switch (item.getItemId()) {
                            case R.id.item_delete:
                                learnersAdapterListener.onClickMenuDelete(learnerSupervisor.id);
                                break;
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });

        // When learner is null, the name is cleared, so a recycled view never keeps the previous
        // row's name.
        if (learnerSupervisor.learner != null) {
            viewHolder.textLearnerName.setText(learnerSupervisor.learner.name);
        } else {
            viewHolder.textLearnerName.setText("");
        }

        // A null or empty photo key cancels any load still pending for the view and clears the
        // image. Without that, a recycled row would show another learner's photo.
        if (learnerSupervisor.learner != null && learnerSupervisor.learner.photoProfile != null &&
                ! learnerSupervisor.learner.photoProfile.equals("")) {
            // The key is turned into a URI by AppHelper.uriS3. The image is cut to 100 by 100
            // pixels, and a corner radius of 50 with no margin, half that side, makes it round.
            Picasso.with(context).load(AppHelper.uriS3(learnerSupervisor.learner.photoProfile))
                    .resize(100, 100)
                    .transform(new RoundedCornersTransformation(50, 0))
                    .centerCrop().into(viewHolder.imageProfile);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.imageProfile);
            viewHolder.imageProfile.setImageResource(android.R.color.transparent);
        }
    }

    @Override
    public int getItemCount() {
        // A null learners list counts as empty, so no row is bound.
        if (mDataset.learners != null) {
            return mDataset.learners.size();
        } else {
            return 0;
        }
    }

    /**
     * Both callbacks receive the id of the LearnerSupervisor entry, not the learner's own id.
     */
    public interface LearnersAdapterListener {
        public void onClickButtonApprove(String _id);
        public void onClickMenuDelete(String _id);
    }

}
