/*
 * Lists driving sessions from a DrivingSessionsDTO, each row giving the supervisor's name and
 * picture, the start date, distance, duration and average speed. Distance is converted from meters
 * to kilometres once, then fed both to the speed calculation and to the distance text. Tapping a
 * row hands the session id to the DrivingSessionsAdapterListener. The DTO is held by reference,
 * not copied.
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
import co.l2p.app2.model.DrivingSession;
import co.l2p.app2.model.DrivingSessionsDTO;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class DrivingSessionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor argument, which must be non-null because getItemCount reads
     * sessions from it without a check. A null sessions list shows no rows.
     */
    private DrivingSessionsDTO mDataset = new DrivingSessionsDTO();
    private Context context;

    private DrivingSessionsAdapterListener drivingSessionsAdapterListener;

    public interface DrivingSessionsAdapterListener {
        void onClickDrivingSessionListItem(String sessionId);
    }

    public DrivingSessionsAdapter(DrivingSessionsDTO dataSet, Context context, DrivingSessionsAdapterListener listener) {
        mDataset = dataSet;
        this.context = context;
        this.drivingSessionsAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataset.sessions != null ? mDataset.sessions.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Single row type, so every holder is a DrivingSessionViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DrivingSessionViewHolder viewHolder = (DrivingSessionViewHolder) holder;

        final DrivingSession drivingSession = mDataset.sessions.get(position);
        // A session without a supervisor shows no name, so a recycled row doesn't keep the
        // previous one.
        if (drivingSession.supervisor != null) {
            viewHolder.textSupervisorName.setText(drivingSession.supervisor.name);
        }
        else {
            viewHolder.textSupervisorName.setText("");
        }

        viewHolder.textSessionDate.setText(AppHelper.formatGMT(drivingSession.startedAt, null));

        // Kilometres are computed once, so the speed and the distance text work from the same
        // value.
        double distanceInKilometers = AppHelper.mToKm(drivingSession.metersTravelled);

        // formatSpeed works from the kilometres and the session duration and yields a whole km/h
        // value, which stringifyKmh turns into text.
        int kmh = AppHelper.formatSpeed(distanceInKilometers, drivingSession.duration);

        viewHolder.textTrackSpeed.setText(AppHelper.stringifyKmh(kmh));

        // Two decimals in the device's default locale, so the separator may be a comma, as in
        // 12,35 km.
        viewHolder.textTrackDistance.setText(String.format("%.2f km", distanceInKilometers));

        // duration is already unboxed for formatSpeed above, so a session with no duration
        // throws there.
        viewHolder.textTrackTime.setText(AppHelper.formatTime(drivingSession.duration.intValue()));


        // A picture is loaded only when the session has a supervisor with a non-empty
        // photoProfile. Otherwise the view is set to transparent, so no earlier picture stays on a
        // recycled row.
        if (drivingSession.supervisor != null && drivingSession.supervisor.photoProfile != null && ! drivingSession.supervisor.photoProfile.equals("")) {
            // A 100x100 centre crop with corner radius 50 gives a round picture.
            Picasso.with(context).load(AppHelper.uriS3(drivingSession.supervisor.photoProfile)).resize(100, 100).transform(new RoundedCornersTransformation(50, 0)).centerCrop().into(viewHolder.imageProfile);
        }
        else {
            viewHolder.imageProfile.setImageResource(android.R.color.transparent);
        }

        // The listener is rebound each time with the current session captured, so a recycled row
        // reports its new session's id.
        viewHolder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drivingSessionsAdapterListener.onClickDrivingSessionListItem(drivingSession.id);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_driving_session, parent, false);

        return new DrivingSessionViewHolder(view);
    }

    /**
     * Holder for one session row. The generated binding assigns these package-visible fields when
     * ButterKnife.bind runs in the constructor.
     */
    class DrivingSessionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_supervisor_name)
        TextView textSupervisorName;
        @BindView(R.id.text_session_date)
        TextView textSessionDate;
        @BindView(R.id.text_track_distance)
        TextView textTrackDistance;
        @BindView(R.id.text_track_time)
        TextView textTrackTime;
        @BindView(R.id.text_track_speed)
        TextView textTrackSpeed;
        @BindView(R.id.image_profile)
        ImageView imageProfile;
        @BindView(R.id.list_item_view)
        LinearLayout listItemView;
        @BindView(R.id.card_view) CardView card_view;


        DrivingSessionViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
