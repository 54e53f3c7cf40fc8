/*
 * Lists sensors with two switches each, turning email and SMS alerts on or off for a contact.
 * Binding copies each sensor's flags onto the switches, and the switch listener writes user
 * toggles straight back into the same SensorDetailsInfo objects held in the list, so whoever owns
 * that list reads the edited flags without any callback. One holder serves as listener for both
 * switches and tells them apart by view id.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class AlertContactSensorAdapter extends RecyclerView.Adapter {
    private final String tag = AlertContactSensorAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<SensorDetailsInfo> sensors;

    public AlertContactSensorAdapter(Context context, ArrayList<SensorDetailsInfo> sensors) {
        this.context = context;
        // A null list becomes empty here, but setSensors stores whatever it gets, and getItemCount
        // treats null as zero rows.
        this.sensors = sensors == null ? new ArrayList<SensorDetailsInfo>() : sensors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SensorViewHolder) holder, position);
    }

    public SensorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.alert_contact_row_list, parent, false);
        return new SensorViewHolder(itemView);
    }

    public void bindViewHolder(SensorViewHolder holder, int position) {
        SensorDetailsInfo info = sensors.get(position);

        if (info != null) {
            holder.nameText.setText(info.getaUniqueId());
            // Because the listener is attached in the holder's constructor, these setChecked calls
            // also reach onCheckedChanged whenever they flip a switch's state.
            if (info.isEmailEnabled()) {
                holder.emailSwitch.setChecked(true);
            } else {
                holder.emailSwitch.setChecked(false);
            }
            if (info.isSmsEnabled()) {
                holder.smsSwitch.setChecked(true);
            } else {
                holder.smsSwitch.setChecked(false);
            }
        }
    }

    /**
     * Stores the list itself and rebinds every row.
     */
    public void setSensors(ArrayList<SensorDetailsInfo> sensors) {
        this.sensors = sensors;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sensors != null ? sensors.size() : 0;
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
     * Implements the checked-change listener itself so both switches in a row share one callback.
     */
    public class SensorViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private TextView nameText;
        private SwitchCompat emailSwitch;
        private SwitchCompat smsSwitch;

        public SensorViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.text_1);
            this.emailSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_compat_email_alert);
            this.smsSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_compat_mobile_alert);

            smsSwitch.setOnCheckedChangeListener(this);
            emailSwitch.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The row is found by its current adapter position, so the toggle lands on the sensor
            // now shown in that row.
            SensorDetailsInfo info = sensors.get(getAdapterPosition());
            if (info != null) {
                // The id decides which flag changes: the email switch sets the email flag and the
                // mobile switch sets the SMS flag, each to the switch's new checked state; any
                // other id is ignored.
                switch (buttonView.getId()) {
                    case R.id.switch_compat_email_alert:
                        if (isChecked) {
                            info.setEmailEnabled(true);
                        } else {
                            info.setEmailEnabled(false);
                        }
                        break;
                    case R.id.switch_compat_mobile_alert:
                        if (isChecked) {
                            info.setSmsEnabled(true);
                        } else {
                            info.setSmsEnabled(false);
                        }
                        break;
                }
            }
        }
    }
}
