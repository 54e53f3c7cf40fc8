/*
 * Filters a StateAdapter's list to the states whose names start with the typed text, ignoring case
 * and any spaces around the text. StateAdapter creates it once through getFilter and passes in its
 * own list, which this class rewrites in place. The full set comes from a copy taken in the
 * constructor.
 */
package com.belrilin.filter;

import android.widget.Filter;

import com.belrilin.Models.StateInfo;
import com.belrilin.adapter.StateAdapter;

import java.util.ArrayList;

public class StateFilter extends Filter {

  private final String TAG = "StateFilter";
  private StateAdapter adapter = null;
  private ArrayList<StateInfo> allItems = null;
  private ArrayList<StateInfo> items = null;

  public StateFilter(StateAdapter adapter, ArrayList<StateInfo> items){
    this.adapter = adapter;
    this.items = items;
    // After the first narrowing this copy is the only full list left, since the list passed in is
    // cleared on every publish.
    allItems = new ArrayList<>(items);
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    // The matches go to a new list here, on the filter's worker thread; the shown list changes
    // only in publishResults, on the UI thread.
    ArrayList<StateInfo> matches = new ArrayList<>();
    FilterResults results = new FilterResults();
    // Length is checked before trimming, so a constraint made only of spaces takes the else
    // branch, trims to "" and matches every state.
    if (constraint.length() == 0) {
      matches.addAll(allItems) ;
    }
    else {
      String val = constraint.toString().toLowerCase().trim();
      for(StateInfo info : allItems){
        // Prefix match only: "new" keeps "New York" and "New Jersey" but not "Delaware".
        if(info.getStateName().toLowerCase().startsWith(val)){
          matches.add(info);
        }
      }
    }
    results.values = matches;
    results.count = matches.size();

    return results;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    items.clear();
    items.addAll((ArrayList<StateInfo>) results.values);
    // Redraws all rows; StateAdapter's highlight follows the saved id, so it reappears if the
    // selected state is among the matches.
    adapter.notifyDataSetChanged();
  }
}
