/*
 * Shows a list of cars in a RecyclerView, one row per entry of the CarsDTO's cars list, with the
 * car's name and registration number. Tapping a row opens a popup menu anchored at its more-icon.
 * Choosing the delete item passes that car's id to the CarsAdapterListener, which does the actual
 * removal. The adapter keeps a reference to the DTO it was given, so callers who change its list
 * must notify the adapter themselves.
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
import co.l2p.app2.model.Car;
import co.l2p.app2.model.CarsDTO;

public class CarsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor argument, so the empty default is never what the adapter reads.
     */
    private CarsDTO mDataset = new CarsDTO();
    /**
     * Used to build the popup menu; row inflation takes its context from the parent view instead.
     */
    private Context context;

    private CarsAdapterListener carsAdapterListener;

    public interface CarsAdapterListener {
        void onClickDeleteCarItem(String id);
    }

    /**
     * dataSet must not be null, because getItemCount reads dataSet.cars directly. A null cars list
     * is allowed and gives zero rows.
     */
    public CarsAdapter(CarsDTO dataSet, Context context, CarsAdapterListener listener) {
        mDataset = dataSet;
        this.context = context;
        this.carsAdapterListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataset.cars != null ? mDataset.cars.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row type exists, which is why onBindViewHolder can cast every holder to
        // CarViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final CarViewHolder viewHolder = (CarViewHolder) holder;

        // position lies in 0..size-1 as reported by getItemCount, so the list must not change
        // without a matching notify call.
        final Car car = mDataset.cars.get(position);

        viewHolder.textCarDetail.setText(car.registrationNo);

        viewHolder.textCarName.setText(car.name);

        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // the captured car is always the one now shown.
        viewHolder.listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The menu is anchored to the more-icon, not to the tapped row, so it opens beside
                // that icon.
                PopupMenu popupMenu = new PopupMenu(context, viewHolder.imageMore);
                popupMenu.inflate(R.menu.cars_options_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Menu items other than item_delete fall through with no action.
                        switch (item.getItemId()) {
                            case R.id.item_delete:
                                carsAdapterListener.onClickDeleteCarItem(car.id);
                                break;
                        }
                        // Returning false reports the click as not consumed; the delete callback
                        // has already been made by then.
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
                inflate(R.layout.list_item_car, parent, false);

        return new CarViewHolder(view);
    }

    /**
     * Row holder whose fields stay package-visible because the generated binding assigns them
     * directly. ButterKnife binds all six views once, when the holder is created, not on every
     * bind.
     */
    class CarViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_car_name)
        TextView textCarName;
        @BindView(R.id.text_car_detail)
        TextView textCarDetail;
        @BindView(R.id.list_item_view)
        LinearLayout listItemView;
        @BindView(R.id.card_view) CardView card_view;
        @BindView(R.id.image_more)
        ImageView imageMore;
        @BindView(R.id.view_line)
        View viewLine;

        CarViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
