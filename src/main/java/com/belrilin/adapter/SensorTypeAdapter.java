/*
 * Lists sensor types, showing each SensorInfo's description and type in a row, with no click
 * handling. Rows are inflated from sensor_type_list and filled at bind time. setSensorTypes
 * replaces the list and redraws all rows. The fragment must implement VarargsCallback, or the
 * constructor's cast throws ClassCastException.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.SensorInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class SensorTypeAdapter extends RecyclerView.Adapter<SensorTypeAdapter.SensorTypeHolder> {
    private final String tag = "SensorTypeAdapter";

    private ArrayList<SensorInfo> sensors;
    private Context context;
    private VarargsCallback listener;

    public SensorTypeAdapter(Context context, Fragment fragment, ArrayList<SensorInfo> sensors) {
        this.context = context;
        this.listener = (VarargsCallback) fragment;
        this.sensors = sensors;
    }

    public class SensorTypeHolder extends RecyclerView.ViewHolder {
        private TextView descriptionText;
        private TextView typeText;

        public SensorTypeHolder(View view) {
            super(view);
            descriptionText = (TextView) view.findViewById(R.id.tv_sensor_type_description);
            typeText = (TextView) view.findViewById(R.id.tv_sensor_type_name);
        }
    }

    @Override
    public SensorTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sensor_type_list, parent, false);
        return new SensorTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(SensorTypeHolder holder, int position) {
        // There is no null check: each entry must be non-null, or binding throws
        // NullPointerException.
        SensorInfo sensor = sensors.get(position);

        holder.descriptionText.setText(sensor.getDescription());
        holder.typeText.setText(sensor.getType());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return sensors != null ? sensors.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setSensorTypes(ArrayList<SensorInfo> sensors) {
        this.sensors = sensors;
        // notifyDataSetChanged rebinds all rows, since the new list may differ in size and
        // content.
        notifyDataSetChanged();
    }
}
