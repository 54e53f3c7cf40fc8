/*
 * Binds a list of HistoryInfo rows to a RecyclerView using the history row layout, filling only
 * the date-time and sensor-data cells. The list is held by reference, so rows that the owner adds
 * or removes appear after the owner notifies the adapter.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.HistoryInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

/**
 * Shows history rows with only the date-time and sensor-data columns visible.
 */
public class SensorHistoryTableAdapter extends RecyclerView.Adapter<SensorHistoryTableAdapter.HistoryRowHolder> {
    private final String tag = "SensorHistoryTableAdapter";

    private ArrayList<HistoryInfo> history;
    private Context context;
    private VarargsCallback listener;
    private String tableName;

    public SensorHistoryTableAdapter(Context context, Fragment fragment, ArrayList<HistoryInfo> history, String tableName) {
        this.context = context;
        // The fragment is cast when the adapter is built, so a fragment that does not implement
        // VarargsCallback throws ClassCastException here.
        this.listener = (VarargsCallback) fragment;
        this.history = history;
        this.tableName = tableName;
    }

    public class HistoryRowHolder extends RecyclerView.ViewHolder {
        private TextView firstText, secondText, thirdText, dateTimeText, sensorDataText;

        public HistoryRowHolder(View view) {
            super(view);
            firstText = (TextView) view.findViewById(R.id.text_1);
            secondText = (TextView) view.findViewById(R.id.text_2);
            thirdText = (TextView) view.findViewById(R.id.text_3);
            dateTimeText = (TextView) view.findViewById(R.id.text_4);
            sensorDataText = (TextView) view.findViewById(R.id.text_5);
            // The first three columns are hidden once per holder, and binding never shows them
            // again, so they stay hidden in every row.
            firstText.setVisibility(View.GONE);
            secondText.setVisibility(View.GONE);
            thirdText.setVisibility(View.GONE);
        }
    }

    @Override
    public HistoryRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView can attach the row itself while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.history_table_row_list, parent, false);
        return new HistoryRowHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryRowHolder holder, final int position) {
        // RecyclerView passes only positions from 0 up to getItemCount() minus one, so the list is
        // never null when this runs.
        final HistoryInfo historyItem = history.get(position);

        // A null entry skips binding, so a recycled row keeps its earlier texts.
        if (historyItem != null) {
            holder.dateTimeText.setText(historyItem.getDateTime());
            holder.sensorDataText.setText(historyItem.getSensorData());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return history != null ? history.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // These defer to the base adapter: getItemId returns NO_ID because ids are not stable, and
        // every row gets the single default view type 0.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
