/*
 * Lists cities, showing each city's name and numeric id in a row. Rows are inflated from
 * location_list and bound from the CityInfo at their position. setCities replaces the list and
 * redraws all rows. The constructor needs a fragment that implements VarargsCallback, or its cast
 * throws ClassCastException.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.CityInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.CityRowHolder> {
    private final String tag = "LocationListAdapter";

    private Context context;
    private VarargsCallback listener;
    private ArrayList<CityInfo> cities;

    public LocationListAdapter(Context context, Fragment fragment, ArrayList<CityInfo> cities) {
        this.context = context;
        this.listener = (VarargsCallback) fragment;
        this.cities = cities;
    }

    public class CityRowHolder extends RecyclerView.ViewHolder {
        private TextView cityNameText;
        private TextView cityIdText;

        public CityRowHolder(View view) {
            super(view);
            cityNameText = (TextView) view.findViewById(R.id.tv_location_city_name);
            cityIdText = (TextView) view.findViewById(R.id.tv_location_city_id);
        }
    }

    @Override
    public CityRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.location_list, parent, false);
        return new CityRowHolder(view);
    }

    @Override
    public void onBindViewHolder(CityRowHolder holder, int position) {
        CityInfo city = cities.get(position);

        // There is no null check here: each entry in the list must be non-null, or binding throws
        // NullPointerException.
        holder.cityNameText.setText(city.getCityName());
        // String.valueOf matters here: passing an int straight to setText would treat it as a
        // string resource id.
        holder.cityIdText.setText(String.valueOf(city.getCityId()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows show until setCities supplies one.
        return cities != null ? cities.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setCities(ArrayList<CityInfo> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }
}
