/*
 * Lists a learner's supervisors from a SupervisorsDTO, one row per LearnerSupervisor, showing the
 * supervisor's name, a status line and a rounded profile picture. The status line and the arrow
 * depend on isOk4Supervisor. Approved links read as an instructor or supervisor driver and show
 * the arrow; pending ones read as waiting for approval and hide it. Only approved rows react to
 * taps, passing the supervisorId to the DriveAdapterListener. The DTO is kept by reference, so
 * changes to its list must be followed by a notify call.
 */
package co.l2p.app2.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.l2p.app2.R;
import co.l2p.app2.app.AppHelper;
import co.l2p.app2.model.LearnerSupervisor;
import co.l2p.app2.model.SupervisorsDTO;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class DriveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Overwritten by the constructor. dataSet must be non-null because getItemCount reads its
     * supervisors field without a check.
     */
    private SupervisorsDTO mDataset = new SupervisorsDTO();
    private Context context;

    private DriveAdapterListener driveAdapterListener;

    public interface DriveAdapterListener {
        void onClickSupervisorListItem(String supervisorId);
    }

    public DriveAdapter(SupervisorsDTO dataSet, Context context, DriveAdapterListener listener) {
        mDataset = dataSet;
        this.context = context;
        this.driveAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataset.supervisors != null ? mDataset.supervisors.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Single row type, so onBindViewHolder can cast every holder to SupervisorViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SupervisorViewHolder viewHolder = (SupervisorViewHolder) holder;

        final LearnerSupervisor learnerSupervisor = mDataset.supervisors.get(position);

        // The more-icon is hidden on every bind, because rows in this list open no menu.
        viewHolder.imageMore.setVisibility(View.GONE);

        // Every branch sets the detail text and the arrow, so a recycled row never keeps those of
        // its previous item.
        if (learnerSupervisor.isOk4Supervisor) {
            viewHolder.imageArrow.setVisibility(View.VISIBLE);
            // For approved links, supervisor must be non-null, since its instructor flag is read
            // here without a check.
            if (learnerSupervisor.supervisor.isSupervisorInstructor) {
                viewHolder.textSupervisorDetail.setText("Linked instructor driver");
            }
            else {
                viewHolder.textSupervisorDetail.setText("Linked supervisor driver");
            }

        }
        else {
            viewHolder.textSupervisorDetail.setText("Waiting supervisor approval");
            viewHolder.imageArrow.setVisibility(View.GONE);
        }

        if (learnerSupervisor.supervisor != null) {
            viewHolder.textSupervisorName.setText(learnerSupervisor.supervisor.name);
}
        else {
            // Empty text rather than leaving the view alone, so a recycled row does not show the
            // previous supervisor's name.
            viewHolder.textSupervisorName.setText("");
        }
        // A picture is loaded only for a supervisor with a non-empty photoProfile. Otherwise the
        // image is set to transparent, so a recycled row shows no earlier picture.
        if (learnerSupervisor.supervisor != null && learnerSupervisor.supervisor.photoProfile != null && ! learnerSupervisor.supervisor.photoProfile.equals("")) {

            // Picasso loads the URI built by AppHelper.uriS3 from photoProfile and scales it to
            // 100x100 with a centre crop. It then rounds the corners with radius 50, which on a
            // 100-pixel square gives a circle.
            Picasso.with(context).load(AppHelper.uriS3(learnerSupervisor.supervisor.photoProfile)).resize(100, 100).transform(new RoundedCornersTransformation(50, 0)).centerCrop().into(viewHolder.imageProfile);
        }
        else {
            viewHolder.imageProfile.setImageResource(android.R.color.transparent);
        }


        // The approval check runs at tap time on the captured item, so taps on pending rows do
        // nothing.
        viewHolder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (learnerSupervisor.isOk4Supervisor) {
                    driveAdapterListener.onClickSupervisorListItem(learnerSupervisor.supervisorId);
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_supervisor, parent, false);

        return new SupervisorViewHolder(view);
    }

    /**
     * Holder for a supervisor row; ButterKnife binds its seven views once, when the holder is
     * created.
     */
    class SupervisorViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_supervisor_name)
        TextView textSupervisorName;
        @BindView(R.id.text_supervisor_detail)
        TextView textSupervisorDetail;
        @BindView(R.id.image_profile)
        ImageView imageProfile;
        @BindView(R.id.image_more)
        ImageView imageMore;
        @BindView(R.id.image_arrow)
        ImageView imageArrow;
        @BindView(R.id.list_item_view)
        LinearLayout listItemView;
        @BindView(R.id.card_view) CardView card_view;


        SupervisorViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
