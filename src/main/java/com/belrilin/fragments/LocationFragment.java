/*
 * Lists the app-wide cities from GlobalApp in a RecyclerView, swapping in an empty-state layout
 * when there are none, with a back arrow that finishes the host activity. onViewCreated binds the
 * back arrow and builds the list and adapter before any data is read. It then takes the shared
 * list reference into cities, updates visibility and passes the list to the adapter. When
 * GlobalApp has no cities, a toast reports an error and the empty layout stays visible.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilin.Models.CityInfo;
import com.belrilin.adapter.LocationListAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.VarargsCallback;

import java.util.ArrayList;

public class LocationFragment extends BaseFragment implements OnClickListener, VarargsCallback {
    private final String TAG = "LocationFragment";

    private View rootView;

    private ImageView backArrow;
    private View emptyLayout, listLayout;
    private RecyclerView recyclerView;
    /**
     * Null until onViewCreated finds a non-empty list in GlobalApp. It then refers to that same
     * list object.
     */
    private ArrayList<CityInfo> cities;
    private LocationListAdapter adapter;

    public static Fragment newInstance() {
        Fragment fragment = new LocationFragment();
        return fragment;
    }

    public LocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.locations_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initBackArrow(view);

        // initList must come first, because updateListVisibility and setCities below both use the
        // views and adapter it creates.
        initList(view);

        if (GlobalApp.getInstance().cities != null && GlobalApp.getInstance().cities.size() > 0) {
            cities = GlobalApp.getInstance().cities;
            // Visibility is switched before the adapter receives the data; both steps read the
            // same cities field.
            updateListVisibility();

            if (adapter != null)
                adapter.setCities(cities);
        } else {
            // cities stays null on this path, so the empty layout chosen in initList remains.
            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
        }
    }

    private void initBackArrow(View view) {
        backArrow = (ImageView) view.findViewById(R.id.location_back_arrow);
        backArrow.setOnClickListener(this);
    }

    private void initList(View rootView) {
        emptyLayout = rootView.findViewById(R.id.location_list_empty_layout);
        listLayout = rootView.findViewById(R.id.location_list_layout);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.location_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setVerticalScrollBarEnabled(false);

        // cities is still null here on the first pass, so the adapter starts without data until
        // setCities is called.
        adapter = new LocationListAdapter(activity, this, cities);
        recyclerView.setAdapter(adapter);

        // With cities still null, this first call always shows the empty layout. onViewCreated
        // switches it once data is present.
        updateListVisibility();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location_back_arrow) {
            activity.finish();
        }
    }

    private void updateListVisibility() {
        if (cities != null && cities.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValues(Object... values) {

    }
}
