/*
 * Shows a list of exception alerts, one row per ExceptionAlertsInfo, with device id, unique id,
 * alert name and the upper and lower bounds. onCreateViewHolder inflates a row, and its holder
 * wires touch handling on the two bound fields. onBindViewHolder copies the model into the row. A
 * tap on a bound field changes the bound on the model held in the shared list and rewrites the
 * field, so later binds show the new value. setAlerts swaps the list and redraws every row.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.ExceptionAlertsInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class ExceptionAlertsAdapter extends RecyclerView.Adapter<ExceptionAlertsAdapter.ExceptionAlertHolder> {
    private final String tag = "ExceptionAlertsAdapter";

    private Context context;
    private VarargsCallback listener;
    private ArrayList<ExceptionAlertsInfo> alerts;

    public ExceptionAlertsAdapter(Context context, Fragment fragment, ArrayList<ExceptionAlertsInfo> alerts) {
        this.context = context;
        // The fragment must implement VarargsCallback, or this cast throws ClassCastException
        // while the adapter is built.
        this.listener = (VarargsCallback) fragment;
        this.alerts = alerts;
    }

    public class ExceptionAlertHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private TextView deviceIdText;
        private TextView uniqueIdText;
        private TextView alertNameText;
        private TextView upperBoundText;
        private TextView lowerBoundText;

        public ExceptionAlertHolder(View view) {
            super(view);
            deviceIdText = (TextView) view.findViewById(R.id.exception_alert_text_1);
            uniqueIdText = (TextView) view.findViewById(R.id.exception_alert_text_2);
            alertNameText = (TextView) view.findViewById(R.id.exception_alert_text_3);
            upperBoundText = (TextView) view.findViewById(R.id.exception_alert_text_4);
            lowerBoundText = (TextView) view.findViewById(R.id.exception_alert_text_5);

            // Only the two bound fields get the touch listener; the other three text views are
            // display only.
            upperBoundText.setOnTouchListener(this);
            lowerBoundText.setOnTouchListener(this);
        }

        // A tap on the left edge of a bound field decrements it, a tap on the right edge increments it
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Acting only on ACTION_UP makes one tap change the bound once, not once for each
            // down, move and up event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // getLayoutPosition picks the model behind this row as it is drawn now, so the
                // change lands on that list entry in place.
                ExceptionAlertsInfo alert = alerts.get(getLayoutPosition());
                switch (view.getId()) {
                    case R.id.exception_alert_text_4:
                        // getTotalPaddingLeft includes any left compound drawable, so the left hit
                        // zone spans the drawable and the padding; the right zone mirrors it from
                        // the right edge, and a tap in the middle changes nothing.
                        if (event.getX() <= upperBoundText.getTotalPaddingLeft()) {
                            if (!TextUtils.isEmpty(upperBoundText.getText().toString())) {
                                // The new value comes from the shown text, not from the model:
                                // text "25" and a left tap set the bound to 24 and show "24". The
                                // text is expected to hold an integer, as onBindViewHolder writes
                                // it, and the empty check skips a row that was never filled.
                                alert.setuBound(Integer.parseInt(upperBoundText.getText().toString()) - 1);
                                upperBoundText.setText(String.valueOf(alert.getuBound()));
                            }
                        } else if (event.getX() >= (upperBoundText.getWidth() - upperBoundText.getTotalPaddingRight())) {
                            if (!TextUtils.isEmpty(upperBoundText.getText().toString())) {
                                alert.setuBound(Integer.parseInt(upperBoundText.getText().toString()) + 1);
                                upperBoundText.setText(String.valueOf(alert.getuBound()));
                            }
                        }
                        break;
                    case R.id.exception_alert_text_5:
                        if (event.getX() <= lowerBoundText.getTotalPaddingLeft()) {
                            if (!TextUtils.isEmpty(lowerBoundText.getText().toString())) {
                                // Same rule as for the upper bound, applied to the lower bound
                                // field: text "5" and a right tap set the bound to 6.
                                alert.setlBound(Integer.parseInt(lowerBoundText.getText().toString()) - 1);
                                lowerBoundText.setText(String.valueOf(alert.getlBound()));
                            }
                        } else if (event.getX() >= (lowerBoundText.getWidth() - lowerBoundText.getTotalPaddingRight())) {
                            if (!TextUtils.isEmpty(lowerBoundText.getText().toString())) {
                                alert.setlBound(Integer.parseInt(lowerBoundText.getText().toString()) + 1);
                                lowerBoundText.setText(String.valueOf(alert.getlBound()));
                            }
                        }
                        break;
                }
            }

            // Returning true consumes every touch on the bound fields, including the down and move
            // events that change nothing.
            return true;
        }
    }

    @Override
    public ExceptionAlertHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exception_alerts_list, parent, false);
        return new ExceptionAlertHolder(view);
    }

    @Override
    public void onBindViewHolder(ExceptionAlertHolder holder, int position) {
        ExceptionAlertsInfo alert = alerts.get(position);

        // A null entry leaves the recycled row showing whatever it held before.
        if (alert != null) {
            holder.deviceIdText.setText(String.valueOf(alert.getDeviceId()));
            holder.uniqueIdText.setText(alert.getaUniqueId());
            holder.alertNameText.setText(alert.getAlertName());
            holder.upperBoundText.setText(String.valueOf(alert.getuBound()));
            holder.lowerBoundText.setText(String.valueOf(alert.getlBound()));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return alerts != null ? alerts.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setAlerts(ArrayList<ExceptionAlertsInfo> alerts) {
        this.alerts = alerts;
        // notifyDataSetChanged rebinds every visible row, since the whole list may differ.
        notifyDataSetChanged();
    }
}
