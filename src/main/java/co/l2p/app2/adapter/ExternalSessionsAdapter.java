/*
 * Lists external sessions from an ExternalSessionsDTO, each row showing the supervisor's last name
 * and the formatted start time. A tap on a row opens a popup menu anchored at the row's more-icon,
 * offering edit and delete. The chosen action is forwarded with the session id to the
 * ExternalSessionsAdapterListener, which does the actual work. The DTO is held by reference, so
 * any change to its sessions list needs a matching notify call on this adapter.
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
import co.l2p.app2.model.ExternalSession;
import co.l2p.app2.model.ExternalSessionsDTO;

public class ExternalSessionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's dataSet, which must be non-null because getItemCount reads
     * sessions from it without a check.
     */
    private ExternalSessionsDTO mDataset = new ExternalSessionsDTO();
    /**
     * Needed by PopupMenu, which is created on each tap.
     */
    private Context context;

    private ExternalSessionsAdapterListener externalSessionsAdapterListener;

    public interface ExternalSessionsAdapterListener {
        void onClickEditExternalSessionItem(String id);
        void onClickDeleteExternalSessionItem(String id);
    }

    public ExternalSessionsAdapter(ExternalSessionsDTO dataSet, Context context, ExternalSessionsAdapterListener listener) {
        mDataset = dataSet;
        this.context = context;
        this.externalSessionsAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataset.sessions != null ? mDataset.sessions.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // One row type only, so every holder can be cast to ExternalSessionViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ExternalSessionViewHolder viewHolder = (ExternalSessionViewHolder) holder;

        final ExternalSession externalSession = mDataset.sessions.get(position);

        // Set from supervisorLastName alone; a null value shows an empty text view.
        viewHolder.textSupervisorName.setText(externalSession.supervisorLastName);

        viewHolder.textExternalSessionDetail.setText(AppHelper.formatGMT(externalSession.startedAt, null));


        // Each bind replaces the listener, so the menu always acts on the session now shown in
        // this row.
        viewHolder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A fresh menu is built on each tap, anchored at the more-icon so it opens beside
                // it.
                PopupMenu popupMenu = new PopupMenu(context, viewHolder.imageMore);
                popupMenu.inflate(R.menu.external_sessions_options_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Ids not matched by either case are ignored.
                        switch (item.getItemId()) {
                            case R.id.item_edit:
                                externalSessionsAdapterListener.onClickEditExternalSessionItem(externalSession.id);
                                break;
                            case R.id.item_delete:
                                externalSessionsAdapterListener.onClickDeleteExternalSessionItem(externalSession.id);
                                break;
                        }
                        // Returning false leaves the click marked as not consumed; the listener
                        // call has already happened by then.
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_external_session, parent, false);

        return new ExternalSessionViewHolder(view);
    }

    /**
     * Holder for one external session row; its views are bound once, in the constructor.
     */
    class ExternalSessionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_supervisor_name)
        TextView textSupervisorName;
        @BindView(R.id.text_external_session_detail)
        TextView textExternalSessionDetail;
        @BindView(R.id.list_item_view)
        LinearLayout listItemView;
        @BindView(R.id.card_view) CardView card_view;
        @BindView(R.id.image_more)
        ImageView imageMore;
        @BindView(R.id.view_line)
        View viewLine;

        ExternalSessionViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
