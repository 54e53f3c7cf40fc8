/*
 * Shows the sensor types that GlobalApp already holds, with no network request. bindList sets up
 * the adapter and the empty layout first, then onViewCreated takes GlobalApp.sensors and hands it
 * to the adapter when it has at least one entry. Taps on the back arrow close the activity.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilin.Models.SensorInfo;
import com.belrilin.adapter.SensorTypeAdapter;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class SensorTypesFragment extends BaseFragment implements View.OnClickListener, VarargsCallback {

    //Data Members
    private final String TAG = SensorTypesFragment.class.getSimpleName();
    /**
     * Assigned the GlobalApp.sensors reference itself, so this and GlobalApp share one list
     * object.
     */
    private ArrayList<SensorInfo> sensorTypes;
    private View rootView;

    //List members.
    private SensorTypeAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyLayout;
    private View listLayout;


    //Layout members
    private ImageView backArrow;

    /**
     * Takes no arguments, so onCreate reads none.
     */
    public static Fragment newInstance() {

        return new SensorTypesFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public boolean isBackEnabled() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.sensor_type_fragment_layout, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindList runs while sensorTypes is still null, so the empty layout shows until the
        // shared list is assigned below.
        bindList(view);

        // sensors must not be null here. When it is empty, something_error is reported through
        // log with this TAG, and the empty layout stays shown.
        if (GlobalApp.getInstance().sensors.size() > 0) {
            // The list is assigned before updateEmptyState so that the list layout becomes
            // visible.
            sensorTypes = GlobalApp.getInstance().sensors;
            updateEmptyState();

            if (adapter != null) {
                adapter.setSensorTypes(sensorTypes);
            }
        } else {
            GlobalApp.getInstance().log(TAG, getResources().getString(R.string.something_error));
        }
    }


    private void bindViews(View view) {

        backArrow = (ImageView) view.findViewById(R.id.sensor_type_back_arrow);

        backArrow.setOnClickListener(this);

    }


    private void bindList(View view) {

        emptyLayout = view.findViewById(R.id.sensor_type_empty_layout);
        listLayout = view.findViewById(R.id.sensor_type_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.sensor_type_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setVerticalScrollBarEnabled(false);
        // Built with a null list; setSensorTypes gives it the data later.
        adapter = new SensorTypeAdapter(getContext(), this, sensorTypes);
        recyclerView.setAdapter(adapter);

        updateEmptyState();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The back arrow finishes the activity rather than popping a fragment.
            case R.id.sensor_type_back_arrow:
                //for back arrow:
                activity.finish();
                break;
        }
    }


    private void updateEmptyState() {
        if (sensorTypes != null && sensorTypes.size() > 0) {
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
