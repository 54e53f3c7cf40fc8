/*
 * Lists past reports, one row per ReportInfo, with its name, frequency, and start and end
 * date-time text. onCreateViewHolder inflates report_history_list, and each holder finds its four
 * text views once. onBindViewHolder fills them from the entry at that position. setReports swaps
 * the list and redraws every row, and a null list shows no rows. The fragment passed in must
 * implement VarargsCallback, or the constructor's cast throws.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.ReportInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class ReportHistoryListAdapter extends RecyclerView.Adapter<ReportHistoryListAdapter.ReportRowHolder> {
    private final String tag = "ReportHistoryListAdapter";

    private Context context;
    private VarargsCallback listener;
    private ArrayList<ReportInfo> reports;

    public ReportHistoryListAdapter(Context context, Fragment fragment, ArrayList<ReportInfo> reports) {
        this.context = context;
        this.listener = (VarargsCallback) fragment;
        this.reports = reports;
    }

    public class ReportRowHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView frequencyText;
        private TextView startDateTimeText;
        private TextView endDateTimeText;

        public ReportRowHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_report_history_name);
            frequencyText = (TextView) view.findViewById(R.id.tv_report_history_frequency);
            startDateTimeText = (TextView) view.findViewById(R.id.tv_report_start_date_time);
            endDateTimeText = (TextView) view.findViewById(R.id.tv_report_end_date_time);
        }
    }

    @Override
    public ReportRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_history_list, parent, false);
        return new ReportRowHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportRowHolder holder, int position) {
        ReportInfo report = reports.get(position);

        // A null entry leaves the recycled row with the texts of the report it showed before.
        if (report != null) {
            holder.nameText.setText(report.getReportName());
            // Frequency and both date-times are shown as given, with no formatting here.
            holder.frequencyText.setText(report.getFrequency());
            holder.startDateTimeText.setText(report.getStartDateTime());
            holder.endDateTimeText.setText(report.getEndDateTime());
        }
    }

    @Override
    public int getItemCount() {
        return reports != null ? reports.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setReports(ArrayList<ReportInfo> reports) {
        this.reports = reports;
        // notifyDataSetChanged is needed because RecyclerView does not watch the list for changes;
        // without it the old rows stay on screen.
        notifyDataSetChanged();
    }
}
