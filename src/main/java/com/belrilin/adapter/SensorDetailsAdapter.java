/*
 * Lists sensor readings as clickable rows, one per SensorDetailsInfo, with unique id, host
 * description, date-time and sensor data. A tap hands that row's entry to the fragment through
 * VarargsCallback, with no code value before it. The fragment must implement VarargsCallback, or
 * the constructor's cast throws. setSensorDetails replaces the list and redraws all rows.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class SensorDetailsAdapter extends RecyclerView.Adapter<SensorDetailsAdapter.SensorDetailsHolder> {
    private final String tag = "SensorDetailsAdapter";

    private Context context;
    private VarargsCallback listener;
    private ArrayList<SensorDetailsInfo> sensorDetails;

    public SensorDetailsAdapter(Context context, Fragment fragment, ArrayList<SensorDetailsInfo> sensorDetails) {
        this.context = context;
        this.listener = (VarargsCallback) fragment;
        this.sensorDetails = sensorDetails;
    }

    public class SensorDetailsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView uniqueIdText;
        private TextView customerNameText;
        private TextView hostDescriptionText;
        private TextView dateTimeText;
        private TextView sensorDataText;

        public SensorDetailsHolder(View view) {
            super(view);
            uniqueIdText = (TextView) view.findViewById(R.id.text_1);
            customerNameText = (TextView) view.findViewById(R.id.text_2);
            hostDescriptionText = (TextView) view.findViewById(R.id.text_3);
            dateTimeText = (TextView) view.findViewById(R.id.text_4);
            sensorDataText = (TextView) view.findViewById(R.id.text_5);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so the entry matches the row as it is drawn now; a
            // null entry sends nothing.
            SensorDetailsInfo sensorDetail = sensorDetails.get(getLayoutPosition());
            if (sensorDetail != null) listener.onValues(sensorDetail);
        }
    }

    @Override
    public SensorDetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sensor_details_row_list, parent, false);
        return new SensorDetailsHolder(view);
    }

    @Override
    public void onBindViewHolder(SensorDetailsHolder holder, int position) {
        SensorDetailsInfo sensorDetail = sensorDetails.get(position);

        // A null entry leaves the recycled row with the texts of the reading it showed before.
        if (sensorDetail != null) {
            holder.uniqueIdText.setText(String.valueOf(sensorDetail.getaUniqueId()));
            holder.customerNameText.setText(sensorDetail.getCustomerName());
            holder.hostDescriptionText.setText(sensorDetail.getHostDescription());
            holder.dateTimeText.setText(sensorDetail.getDateTime());
            holder.sensorDataText.setText(sensorDetail.getSensorData());
        }

        // The customer name is bound but always hidden, also when the entry is null, so it never
        // shows in this list.
        holder.customerNameText.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so rows appear only after setSensorDetails or a non-null
        // constructor list.
        return sensorDetails != null ? sensorDetails.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setSensorDetails(ArrayList<SensorDetailsInfo> sensorDetails) {
        this.sensorDetails = sensorDetails;
        notifyDataSetChanged();
    }
}
