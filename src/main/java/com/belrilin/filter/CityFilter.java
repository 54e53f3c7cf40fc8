/*
 * Narrows a CityAdapter's list to the cities whose names start with the typed text, ignoring case.
 * It keeps a copy of every city, made at construction, and rewrites the adapter's own list in
 * place on each publish. An empty constraint therefore brings the full list back.
 */
package com.belrilin.filter;

import android.widget.Filter;

import com.belrilin.Models.CityInfo;
import com.belrilin.adapter.CityAdapter;

import java.util.ArrayList;

public class CityFilter extends Filter {

  private final String TAG = "CityFilter";
  private CityAdapter adapter = null;
  private ArrayList<CityInfo> allItems = null;
  private ArrayList<CityInfo> items = null;

  public CityFilter(CityAdapter adapter, ArrayList<CityInfo> items){
    this.adapter = adapter;
    this.items = items;
    // A copy, because publishResults clears the shared list; without it, each narrowing would
    // permanently lose the entries it left out.
    allItems = new ArrayList<>(items);
  }

  @Override
  protected FilterResults performFiltering(CharSequence param) {
    // The matches go to a new list here, on the filter's worker thread; the shown list changes
    // only in publishResults, on the UI thread.
    ArrayList<CityInfo> matches = new ArrayList<>();
    FilterResults results = new FilterResults();
    if (param.length() == 0) {
      matches.addAll(allItems) ;
    }
    else {
      // Only the typed text is trimmed: "  par " becomes "par" and matches "Paris", while a
      // constraint of only spaces trims to "" and every name matches.
      String val = param.toString().toLowerCase().trim();
      for(CityInfo city : allItems){
        if(city.getCityName().toLowerCase().startsWith(val)){
          matches.add(city);
        }
      }
    }
    results.values = matches;
    results.count = matches.size();
    return results;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    // Clearing first is safe because results.values is the separate list built in
    // performFiltering, never the shared one.
    items.clear();
    items.addAll((ArrayList<CityInfo>) results.values);
    adapter.notifyDataSetChanged();
  }
}
