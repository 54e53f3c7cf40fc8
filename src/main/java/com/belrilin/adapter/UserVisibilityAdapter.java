/*
 * Lists sensors by id and customer name, each with three switches for assigned, email alert and
 * SMS alert, and writes every switch change straight into the matching SensorDetailsInfo in the
 * list. Binding and user taps both fire the same OnCheckedChangeListener. The updatingBinds flag
 * is raised only while bindSensorRow runs, which tells the two apart. Edits live only in the list
 * objects, so whoever holds the list reads the new flags from there. setSensors swaps in a new
 * list and rebinds every row.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class UserVisibilityAdapter extends RecyclerView.Adapter{

  private final String TAG = "UserVisibilityAdapter";
  private Context context;
  // set while rows are bound so switch listeners ignore programmatic changes
  private boolean updatingBinds;
  private ArrayList<SensorDetailsInfo> sensors = null;
  private VarargsCallback listener = null;

  /**
   * The fragment must implement VarargsCallback, or the cast in the body throws
   * ClassCastException.
   */
  public UserVisibilityAdapter(final Context context, final Fragment fragment, final ArrayList<SensorDetailsInfo> sensors){
    this.context = context;
    listener = (VarargsCallback) fragment;
    this.sensors = sensors;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindSensorRow((VisibilityViewHolder)holder, position);
  }

  public VisibilityViewHolder createHolder(ViewGroup parent, int viewType){
    View view = LayoutInflater.from(context).inflate(R.layout.user_visibility_list, parent, false);
    return new VisibilityViewHolder(view);
  }

  public void bindSensorRow(VisibilityViewHolder holder, int position){
    // Raised before any setChecked call, because setChecked on a switch whose state changes fires
    // onCheckedChanged, which would otherwise copy the bound values back into the model.
    updatingBinds = true;
    SensorDetailsInfo info = sensors.get(position);
    // A null entry leaves the holder's texts and switches as they were.
    if(info != null){
      holder.idText.setText(info.getaUniqueId());
      holder.customerText.setText(info.getCustomerName());
      if(info.isAssigned()){
        holder.assignedSwitch.setChecked(true);
      } else {
        holder.assignedSwitch.setChecked(false);
      }
      if(info.isEmailEnabled()){
        holder.emailSwitch.setChecked(true);
      } else {
        holder.emailSwitch.setChecked(false);
      }
      if(info.isSmsEnabled()){
        holder.smsSwitch.setChecked(true);
      } else {
        holder.smsSwitch.setChecked(false);
      }
    }
    // Lowered again so that later taps by the user reach the model.
    updatingBinds = false;
  }

  @Override
  public int getItemCount() {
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

  public class VisibilityViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{

    private TextView idText;
    private TextView customerText;
    private SwitchCompat assignedSwitch;
    private SwitchCompat emailSwitch;
    private SwitchCompat smsSwitch;

    public VisibilityViewHolder(View itemView) {
      super(itemView);
      idText = (TextView) itemView.findViewById(R.id.text_1);
      customerText = (TextView) itemView.findViewById(R.id.text_2);
      assignedSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_compat_is_assigned);
      emailSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_compat_email_alert);
      smsSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_compat_mobile_alert);

      assignedSwitch.setOnCheckedChangeListener(this);
      emailSwitch.setOnCheckedChangeListener(this);
      smsSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Returns at once while bindSensorRow is setting switches, so only changes made by the user
      // are written.
      if(updatingBinds){
        return;
      }
      // Reads the position at call time, so the change goes to the sensor this row shows now.
      SensorDetailsInfo details = sensors.get(getAdapterPosition());
      if(details != null) {
        // The switch id picks which flag to set, and each case stores isChecked; for example,
        // turning the SMS switch off calls setSmsEnabled(false). Any other view id changes
        // nothing.
        switch(buttonView.getId()){
          case R.id.switch_compat_email_alert:{
            if(isChecked){
              details.setEmailEnabled(true);
            } else {
              details.setEmailEnabled(false);
            }
            break;
          }
          case R.id.switch_compat_mobile_alert:{
            if(isChecked){
              details.setSmsEnabled(true);
            } else {
              details.setSmsEnabled(false);
            }
            break;
          }
          case R.id.switch_compat_is_assigned:{
            if(isChecked){
              details.setAssigned(true);
            } else {
              details.setAssigned(false);
            }
            break;
          }
        }
      }
    }
  }

  public void setSensors(ArrayList<SensorDetailsInfo> sensors){
    // Keeps the given list itself, so switch edits made afterwards land in the caller's objects.
    this.sensors = sensors;
    notifyDataSetChanged();
  }
}
