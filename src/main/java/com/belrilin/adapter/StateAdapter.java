/*
 * Shows a list of StateInfo rows, highlights the one whose id matches the last tapped row, and
 * reports each tap to the dialog fragment through VarargsCallback with code 3. The adapter and its
 * lazily made StateFilter hold the same list object. The filter rewrites that list in place and
 * calls notifyDataSetChanged, so getItemCount and bindStateRow always read what the filter last
 * published. A tap stores the state id, not a position, so the highlight stays on the right state
 * after filtering shrinks or reorders the list.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belrilin.Models.StateInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.filter.StateFilter;
import com.belrilin.fragments.StateDialogFragment;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class StateAdapter extends RecyclerView.Adapter implements Filterable {

  private final String TAG = "StateAdapter";
  private Context context = null;
  private ArrayList<StateInfo> states = null;
  /**
   * Id of the last tapped state; it starts at 0, so before any tap a state whose id is 0 is drawn
   * highlighted.
   */
  private int selectedStateId;
  private VarargsCallback listener = null;

  private StateFilter filter = null;

  public StateAdapter(Context context, StateDialogFragment fragment, ArrayList<StateInfo> items){
    this.context = context;
    // This compiles without a cast, so StateDialogFragment is itself a VarargsCallback; every tap
    // goes back to it.
    listener = fragment;
    this.states = items;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindStateRow((StateViewHolder)holder, position);
  }

  public StateViewHolder createHolder(ViewGroup parent, int viewType){
    View view = LayoutInflater.from(context).inflate(R.layout.message_row, parent, false);
    return new StateViewHolder(view);
  }

  public void bindStateRow(StateViewHolder holder, int position){
    StateInfo info = states.get(position);
    holder.nameText.setText(info.getStateName());

    // Compares ids, not positions, so after filtering the highlight lands on whichever row now
    // holds that state, or on no row if that state was filtered out.
    if(selectedStateId == info.getStateId()){
      holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_orange));
    } else {
      holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_default));
    }
  }

  @Override
  public int getItemCount() {
    return states != null ? states.size() : 0;
  }

  @Override
  public Filter getFilter() {
    // Built once, on first use, so its snapshot of all states is the list as it stood then;
    // entries added to the list later are outside what the filter can bring back.
    if(filter == null){
      filter = new StateFilter(this, states);
    }

    return filter;
  }

  public class StateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private final TextView nameText;

    private StateViewHolder(View itemView) {
      super(itemView);
      nameText = (TextView) itemView.findViewById(R.id.message_text);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // A tap after the full refresh below and before the next layout has no position yet.
      if (getAdapterPosition() == RecyclerView.NO_POSITION)
        return;
      // The id saved here, not the position, is what bindStateRow compares when the rows are
      // redrawn.
      selectedStateId = states.get(getAdapterPosition()).getStateId();
      listener.onValues(3, states.get(getAdapterPosition()));
      GlobalApp.getInstance().hideKeyboard(v, 0);
      // Rebinds every row so the old highlight clears and the new one appears in the same pass.
      notifyDataSetChanged();
    }
  }
}
