/*
 * Lists alert contacts in a RecyclerView and reports a tapped contact to the owning fragment. The
 * fragment is cast to VarargsCallback at construction, and each holder registers itself as its
 * row's click listener, so a tap looks the contact up by its current adapter position and passes
 * it to the fragment's onValues. A null list given to the constructor becomes an empty list.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.AlertContactInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class AlertContactAdapter extends RecyclerView.Adapter {
    private final String tag = AlertContactAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<AlertContactInfo> contacts;
    private VarargsCallback host;

    public AlertContactAdapter(Context context, Fragment fragment, ArrayList<AlertContactInfo> contacts) {
        this.context = context;
        this.host = (VarargsCallback) fragment;
        // setContacts does not repeat this replacement, so the list can still become null later,
        // which getItemCount reports as zero rows.
        this.contacts = contacts == null ? new ArrayList<AlertContactInfo>() : contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AlertContactViewHolder) holder, position);
    }

    public AlertContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.alert_contacts_list, parent, false);
        return new AlertContactViewHolder(itemView);
    }

    public void bindViewHolder(AlertContactViewHolder holder, int position) {
        AlertContactInfo info = contacts.get(position);

        // A null entry leaves the row showing whatever it held before.
        if (info != null) {
            // Joins first, middle and last name with single spaces, so Ann, Marie and Lee give
            // "Ann Marie Lee".
            holder.labelText.setText(info.getFirstName() + " " + info.getMiddleName() + " " + info.getLastName());
            holder.emailText.setText(info.getEmailId());
            holder.mobileText.setText(info.getSmsNo());
            holder.sensorText.setText(info.getaUniqueId());
        }
    }

    /**
     * Keeps the given list itself and rebinds all rows.
     */
    public void setContacts(ArrayList<AlertContactInfo> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class AlertContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView labelText;
        private TextView emailText;
        private TextView mobileText;
        private TextView sensorText;

        public AlertContactViewHolder(View itemView) {
            super(itemView);
            // The whole row, not one field, is the tap target.
            itemView.setOnClickListener(this);
            this.labelText = (TextView) itemView.findViewById(R.id.tv_alert_contact_label);
            this.emailText = (TextView) itemView.findViewById(R.id.tv_alert_contact_email);
            this.mobileText = (TextView) itemView.findViewById(R.id.tv_alert_contact_mobile_no);
            this.sensorText = (TextView) itemView.findViewById(R.id.tv_alert_contact_sensor);
        }

        @Override
        public void onClick(View v) {
            AlertContactInfo info = contacts.get(getAdapterPosition());
            if (info != null) {
                host.onValues(info);
            }
        }
    }
}
