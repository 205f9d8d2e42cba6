/*
 * Feeds a RecyclerView with one card per learner-supervisor link held in a SupervisorsDTO, showing
 * the supervisor's name, a status line and a rounded profile photo loaded with Picasso. Tapping a
 * row opens a popup menu, and choosing delete hands that link's id to the listener supplied by the
 * owner, which does the deleting. The adapter keeps the dataset reference it is given, so the
 * owner changes rows by changing that object and notifying the adapter.
 */
package co.l2p.app2.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.LearnerSupervisor;
import co.l2p.app2.model.SupervisorsDTO;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class SupervisorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SupervisorsAdapterListener supervisorsAdapterListener;
    /**
     * The constructor replaces this default with the given dataset, which must not be null because
     * getItemCount reads its supervisors field.
     */
    private SupervisorsDTO mDataset = new SupervisorsDTO();
    private Context context;

    public SupervisorsAdapter(SupervisorsDTO dataset,
                      Context context, SupervisorsAdapterListener listener) {
        mDataset = dataset;
        this.context = context;
        this.supervisorsAdapterListener = listener;
    }

    @Override
    public int getItemCount() {

        // A null supervisors list counts as empty, so the list shows zero rows instead of failing.
        return this.mDataset.supervisors != null ? this.mDataset.supervisors.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type; onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SupervisorViewHolder.
        final SupervisorViewHolder viewHolder = (SupervisorViewHolder) holder;
        // position is below getItemCount, so the supervisors list is non-null and the index is in
        // range here.
        final LearnerSupervisor learnerSupervisor = this.mDataset.supervisors.get(position);

        // The arrow is never shown in this list.
        viewHolder.imageArrow.setVisibility(View.GONE);
        // Approved links show instructor or supervisor wording depending on
        // isSupervisorInstructor; links not yet approved show the waiting text.
        if (learnerSupervisor.isOk4Supervisor) {
            if (learnerSupervisor.supervisor.isSupervisorInstructor) {
                viewHolder.textSupervisorDetail.setText("Linked instructor driver");
            }else {
                viewHolder.textSupervisorDetail.setText("Linked supervisor driver");
            }
        }else {
            viewHolder.textSupervisorDetail.setText("Waiting supervisor approval" );
        }

        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row always deletes the item it currently shows.
        viewHolder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored to the more icon even though the click comes from the whole
                // row.
                PopupMenu popupMenu = new PopupMenu(context, viewHolder.imageMore);
                popupMenu.inflate(R.menu.supervisors_options_menu2);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_delete:
                                // Passes the id of the learner-supervisor link, not the
                                // supervisor's user id.
                                supervisorsAdapterListener.onClickMenuDelete(learnerSupervisor.id);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });

        // The empty-text branch also clears a name left by the row's previous item.
        if (learnerSupervisor.supervisor != null) {
            viewHolder.textSupervisorName.setText(learnerSupervisor.supervisor.name);
        } else {
            viewHolder.textSupervisorName.setText("");
        }

        // A photo is loaded only when the supervisor has a non-empty photoProfile; a corner radius
        // of 50 on a 100 by 100 image gives a circle.
        if (learnerSupervisor.supervisor != null && learnerSupervisor.supervisor.photoProfile != null && !learnerSupervisor.supervisor.photoProfile.equals("")) {
            Picasso.with(context)
                    .load(AppHelper.uriS3(learnerSupervisor.supervisor.photoProfile))
                    .resize(100, 100)
                    .transform(new RoundedCornersTransformation(50, 0))
                    .centerCrop()
                    .into(viewHolder.imageProfile);
        } else {
            // Views are recycled, so a load still pending for the view is cancelled and the image
            // is cleared explicitly; without this a row with no photo would get the previous
            // occupant's picture.
            Picasso.with(context).cancelRequest(viewHolder.imageProfile);
            viewHolder.imageProfile.setImageResource(android.R.color.transparent);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout's params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_supervisor, parent, false);
        return new SupervisorViewHolder(v);
    }


    /**
     * ButterKnife.bind fills the annotated fields, which stay non-private so the binding class can
     * assign them.
     */
    class SupervisorViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_supervisor_name) TextView textSupervisorName;
        @BindView(R.id.text_supervisor_detail) TextView textSupervisorDetail;
        @BindView(R.id.image_more) ImageView imageMore;
        @BindView(R.id.image_profile) ImageView imageProfile;
        @BindView(R.id.image_arrow) ImageView imageArrow;
        @BindView(R.id.list_item_view) LinearLayout listItemView;
        @BindView(R.id.card_view) CardView card_view;

        SupervisorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Implemented by the screen that owns the list; it receives the link id chosen in the popup
     * menu.
     */
    public interface SupervisorsAdapterListener {
        void onClickMenuDelete(String id);
    }

}
