/*
 * Filters a CountryAdapter's rows to the countries whose names begin with the constraint, ignoring
 * case. A snapshot of all countries, taken in the constructor, is the search source. The adapter's
 * list is shared by reference, so it is emptied and refilled with the matches before the adapter
 * is told to redraw.
 */
package com.belrilin.filter;

import android.widget.Filter;

import com.belrilin.Models.CountryInfo;
import com.belrilin.adapter.CountryAdapter;

import java.util.ArrayList;

public class CountryFilter extends Filter {

  private final String TAG = "CountryFilter";
  private CountryAdapter adapter = null;
  private ArrayList<CountryInfo> allItems = null;
  private ArrayList<CountryInfo> items = null;

  public CountryFilter(CountryAdapter adapter, ArrayList<CountryInfo> items){
    this.adapter = adapter;
    this.items = items;
    // The snapshot is taken once, so countries added to the adapter's list afterwards are dropped
    // at the next publish.
    allItems = new ArrayList<>(items);
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    // The matches go to a new list here, on the filter's worker thread; the shown list changes
    // only in publishResults, on the UI thread.
    ArrayList<CountryInfo> matches = new ArrayList<>();
    FilterResults results = new FilterResults();
    // An empty constraint returns every country in snapshot order, which undoes any earlier
    // narrowing.
    if (constraint.length() == 0) {
      matches.addAll(allItems) ;
    }
    else {
      // Lowercased and trimmed, then used as a prefix: "Ger" becomes "ger", which keeps "Germany"
      // but not "Algeria", since only the start of a name counts.
      String val = constraint.toString().toLowerCase().trim();
      for(CountryInfo info : allItems){
        if(info.getCountryName().toLowerCase().startsWith(val)){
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
    // This runs on the UI thread, as publishResults does, and that matters because the adapter
    // reads this same list while drawing.
    items.clear();
    items.addAll((ArrayList<CountryInfo>) results.values);
    adapter.notifyDataSetChanged();
  }
}
