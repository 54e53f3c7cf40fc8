/*
 * Presents alert history records as table rows in a RecyclerView, each showing unique id, time,
 * alert name and sensor data. The create and bind overrides forward to inflateViewHolder and
 * bindViewHolder, and the holder resolves its four text views once when the row is inflated. The
 * list is set only through the constructor and may be null, in which case no rows are shown.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.AlertHistoryInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class HistoryTableAdapter extends RecyclerView.Adapter {
    private final String tag = HistoryTableAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<AlertHistoryInfo> records;
    private VarargsCallback host;

    public HistoryTableAdapter(Context context, Fragment fragment, ArrayList<AlertHistoryInfo> records) {
        this.context = context;
        // Throws ClassCastException here if the fragment does not implement VarargsCallback.
        this.host = (VarargsCallback) fragment;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only creates HistoryViewHolder instances.
        bindViewHolder((HistoryViewHolder) holder, position);
    }

    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.alert_history_table_row_list, parent, false);
        return new HistoryViewHolder(itemView);
    }

    public void bindViewHolder(HistoryViewHolder holder, int position) {
        AlertHistoryInfo info = records.get(position);
        // A null record is skipped, leaving the row's text views as they were.
        if (info != null) {
            holder.uniqueIdText.setText(info.getaUniqueId());
            holder.dateTimeText.setText(info.getDateTime());
            holder.alertNameText.setText(info.getAlertName());
            holder.sensorDataText.setText(info.getSensorData());
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list given at construction, so a record added to it later appears only after
        // the owner notifies the adapter.
        return records != null ? records.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Fields map in order to text_1 through text_4 in the row layout.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView uniqueIdText;
        private TextView dateTimeText;
        private TextView alertNameText;
        private TextView sensorDataText;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            this.uniqueIdText = (TextView) itemView.findViewById(R.id.text_1);
            this.dateTimeText = (TextView) itemView.findViewById(R.id.text_2);
            this.alertNameText = (TextView) itemView.findViewById(R.id.text_3);
            this.sensorDataText = (TextView) itemView.findViewById(R.id.text_4);
        }
    }
}
