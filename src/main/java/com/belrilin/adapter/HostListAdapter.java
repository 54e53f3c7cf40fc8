/*
 * Shows hosts as clickable rows with type, location and description, and hands the chosen host to
 * the owning fragment. The holder reads its position at click time and passes the host with the
 * code 8 through VarargsCallback. The fragment must implement that interface, or the constructor's
 * cast throws. setHosts replaces the list and redraws all rows.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.HostInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class HostListAdapter extends RecyclerView.Adapter<HostListAdapter.HostRowHolder> {
    private final String tag = "HostListAdapter";

    private Context context;
    private VarargsCallback listener;
    private ArrayList<HostInfo> hosts;

    public HostListAdapter(Context context, Fragment fragment, ArrayList<HostInfo> hosts) {
        this.context = context;
        this.listener = (VarargsCallback) fragment;
        this.hosts = hosts;
    }

    public class HostRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView typeText;
        private TextView locationText;
        private TextView hostIdText;
        private TextView descriptionText;

        public HostRowHolder(View view) {
            super(view);
            typeText = (TextView) view.findViewById(R.id.host_text_1);
            locationText = (TextView) view.findViewById(R.id.host_text_2);
            hostIdText = (TextView) view.findViewById(R.id.host_text_3);
            descriptionText = (TextView) view.findViewById(R.id.host_text_4);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so the host matches the row as it is drawn now;
            // a null entry sends nothing.
            if (hosts.get(getLayoutPosition()) != null) {
                listener.onValues(8, hosts.get(getLayoutPosition()));
            }
        }
    }

    @Override
    public HostRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.host_row_list, parent, false);
        return new HostRowHolder(view);
    }

    @Override
    public void onBindViewHolder(HostRowHolder holder, int position) {
        HostInfo host = hosts.get(position);

        if (host != null) {
            holder.typeText.setText(host.getType());
            // Floor number and city are joined with a comma: for example, floor 3 and city Leeds
            // give "3, Leeds".
            holder.locationText.setText(host.getFloorNo() + ", " + host.getCity());
            holder.hostIdText.setText(String.valueOf(host.getHostId()));
            holder.descriptionText.setText(host.getDescription());
        }

        // The host id is filled in but always hidden, also for rows whose entry is null.
        holder.hostIdText.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return hosts != null ? hosts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void setHosts(ArrayList<HostInfo> hosts) {
        this.hosts = hosts;
        notifyDataSetChanged();
    }
}
