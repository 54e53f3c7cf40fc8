/*
 * Shows TimeZoneInfo rows, highlights the one whose zone id was last tapped, and sends each tapped
 * zone to the ZoneDialogFragment through VarargsCallback with code 5. The selection is kept as an
 * id in the adapter, and every tap refreshes all rows so the highlight moves in one pass. There is
 * no filter here, so the rows are exactly the list the constructor received.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.TimeZoneInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.fragments.ZoneDialogFragment;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class ZoneAdapter extends RecyclerView.Adapter {

  private final String TAG = "ZoneAdapter";
  private Context context = null;
  private ArrayList<TimeZoneInfo> zones = null;
  /**
   * Starts at 0, so until a tap any zone whose id is 0 is drawn highlighted.
   */
  private int selectedZoneId;
  private VarargsCallback listener = null;

  public ZoneAdapter(Context context, ZoneDialogFragment fragment, ArrayList<TimeZoneInfo> zones){
    this.context = context;
    // No cast is needed, so ZoneDialogFragment is itself a VarargsCallback.
    listener = fragment;
    this.zones = zones;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindZoneRow((ZoneViewHolder)holder, position);
  }

  public ZoneViewHolder createHolder(ViewGroup parent, int viewType){
    View view = LayoutInflater.from(context).inflate(R.layout.message_row, parent, false);
    return new ZoneViewHolder(view);
  }

  public void bindZoneRow(ZoneViewHolder holder, int position){
    TimeZoneInfo info = zones.get(position);
    holder.nameText.setText(info.getZoneName());

    // Matching on the zone id rather than the position keeps the highlight on the chosen zone
    // however the rows are rebound.
    if(selectedZoneId == info.getZoneId()){
      holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_orange));
    } else {
      holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_default));
    }

  }

  @Override
  public int getItemCount() {
    return zones != null ? zones.size() : 0;
  }

  public class ZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView nameText;

    private ZoneViewHolder(View itemView) {
      super(itemView);
      nameText = (TextView) itemView.findViewById(R.id.message_text);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // A tap after the full refresh below and before the next layout has no position yet.
      if (getAdapterPosition() == RecyclerView.NO_POSITION)
        return;
      // The id is saved before the listener is called and before the refresh, so bindZoneRow sees
      // the new choice when the rows are redrawn.
      selectedZoneId = zones.get(getAdapterPosition()).getZoneId();
      listener.onValues(5, zones.get(getAdapterPosition()));
      notifyDataSetChanged();
    }
  }
}
