/*
 * Shows a list of SensorDetailsInfo alerts in a RecyclerView, one row per entry with five text
 * fields. RecyclerView calls the create and bind overrides, which forward to inflateViewHolder and
 * bindViewHolder; the holder looks its text views up once, so binding only sets text. The list may
 * be null, which displays as empty, and setAlerts swaps in a new list and redraws every row.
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

public class AlertAdapter extends RecyclerView.Adapter {
    private final String tag = AlertAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<SensorDetailsInfo> alerts;
    private VarargsCallback host;

    public AlertAdapter(Context context, Fragment fragment, ArrayList<SensorDetailsInfo> alerts) {
        this.context = context;
        // The fragment must implement VarargsCallback or this cast throws ClassCastException at
        // construction.
        this.host = (VarargsCallback) fragment;
        this.alerts = alerts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only builds AlertViewHolder instances.
        bindViewHolder((AlertViewHolder) holder, position);
    }

    public AlertViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.alert_row_list, parent, false);
        return new AlertViewHolder(itemView);
    }

    public void bindViewHolder(AlertViewHolder holder, int position) {
        SensorDetailsInfo info = alerts.get(position);
        // A null entry leaves the row's text views unchanged.
        if (info != null) {
            holder.uniqueIdText.setText(info.getaUniqueId());
            holder.customerNameText.setText(info.getCustomerName());
            holder.hostDescriptionText.setText(info.getHostDescription());
            holder.dateTimeText.setText(info.getDateTime());
            holder.temperatureText.setText(info.getTemperatureInDegree());
        }
    }

    /**
     * Holds the passed list itself, not a copy, and rebinds every visible row; null is accepted
     * and shows no rows.
     */
    public void setAlerts(ArrayList<SensorDetailsInfo> alerts) {
        this.alerts = alerts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return alerts != null ? alerts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter; the five fields map in
     * order to alert_text_1 through alert_text_5 in the row layout.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder {

        private TextView uniqueIdText;
        private TextView customerNameText;
        private TextView hostDescriptionText;
        private TextView dateTimeText;
        private TextView temperatureText;

        public AlertViewHolder(View itemView) {
            super(itemView);
            this.uniqueIdText = (TextView) itemView.findViewById(R.id.alert_text_1);
            this.customerNameText = (TextView) itemView.findViewById(R.id.alert_text_2);
            this.hostDescriptionText = (TextView) itemView.findViewById(R.id.alert_text_3);
            this.dateTimeText = (TextView) itemView.findViewById(R.id.alert_text_4);
            this.temperatureText = (TextView) itemView.findViewById(R.id.alert_text_5);
        }
    }
}
