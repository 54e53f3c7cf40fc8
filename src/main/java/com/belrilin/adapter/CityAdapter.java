/*
 * Shows cities in a filterable RecyclerView list and highlights the one last tapped. A tap records
 * the city's id, hands the city to the dialog through onValues, hides the keyboard and refreshes
 * every row; bindViewHolder then gives the orange background to the row whose id matches and the
 * default background to the rest. Filtering is delegated to a CityFilter built on first request.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belrilin.Models.CityInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.fragments.CityDialogFragment;
import com.belrilin.filter.CityFilter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class CityAdapter extends RecyclerView.Adapter implements Filterable {
    private final String tag = CityAdapter.class.getSimpleName();

    private Context context = null;
    private ArrayList<CityInfo> values = null;
    private VarargsCallback listener = null;
    private CityFilter filter = null;
    /**
     * Starts at 0, so before any tap a city whose id is 0 is the one drawn highlighted.
     */
    private int selectedCityId;

    public CityAdapter(Context context, CityDialogFragment dialog, ArrayList<CityInfo> cities) {
        this.context = context;
        // The dialog is stored directly as the VarargsCallback that receives taps.
        this.listener = dialog;
        this.values = cities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CityViewHolder) holder, position);
    }

    public CityViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View messageTextView = LayoutInflater.from(context).inflate(R.layout.message_row, parent, false);
        return new CityViewHolder(messageTextView);
    }

    public void bindViewHolder(CityViewHolder holder, int position) {
        // Every entry must be non-null, since its name and id are read without a check.
        CityInfo cityInfo = this.values.get(position);
        holder.nameText.setText(cityInfo.getCityName());

        // Change background color...
        if (selectedCityId == cityInfo.getCityId()) {
            // Each bind sets one of the two backgrounds explicitly, so a recycled row never keeps
            // a highlight from the city it showed before.
            holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_orange));
        } else {
            holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_default));
        }
    }

    @Override
    public int getItemCount() {
        return values != null ? values.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, built with the list this adapter held at the first call.
        if (filter == null) {
            filter = new CityFilter(this, values);
        }
        return filter;
    }

    public class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameText;

        private CityViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.message_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap after the full refresh below and before the next layout has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            selectedCityId = values.get(getAdapterPosition()).getCityId();
            // Passes the code 4 together with the tapped city as the callback's arguments.
            listener.onValues(4, values.get(getAdapterPosition()));
            GlobalApp.getInstance().hideKeyboard(view, 0);
            CityAdapter.this.notifyDataSetChanged();
        }
    }
}
