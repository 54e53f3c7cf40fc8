/*
 * Shows the sensors held in GlobalApp in a two-column grid, with a swipe-to-refresh layout and an
 * empty-state view. Pulling to refresh only calls the host's activityListener with code 5. The
 * spinner is stopped only when a "GET_SENSOR_LIST" local broadcast arrives, and that broadcast is
 * received only while the view exists. Status 1 in that broadcast rebuilds the grid through
 * refreshSensors, and any other status shows the broadcast's message. refreshSensors copies
 * default values from GlobalApp.sensorList onto GlobalApp.sensors by type id before handing the
 * sensors to the adapter. A tapped sensor comes back through onValues with type 7 and opens
 * SensorDetailsActivity.
 */
package com.belrilin.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilin.Activities.SensorDetailsActivity;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Utils.SpacingItemDecoration;
import com.belrilin.adapter.SensorListAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.VarargsCallback;

import java.util.ArrayList;

public class DashboardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, VarargsCallback {

    private final String tag = "DashboardFragment";

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyLayout = null;
    private ImageView emptyIcon = null;
    private TextView emptyText = null;
    private LinearLayout sensorListLayout = null;
    private RecyclerView sensorRecyclerView = null;
    private SensorListAdapter sensorAdapter;

    private SensorListReceiver sensorReceiver = null;

    @Override public boolean isBackEnabled() {
        return false;
    }

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard_fragment_layout, container, false);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver is created only when absent. It is registered here, and onDestroyView() unregisters it
        // and sets it to null, so each new view gets a fresh registration.
        if(sensorReceiver == null) {
            sensorReceiver = new SensorListReceiver();
        }
        // Registered on every new view and unregistered in onDestroyView, so broadcasts are
        // handled only while this view exists.
        LocalBroadcastManager.getInstance(activity).registerReceiver(sensorReceiver, new IntentFilter("GET_SENSOR_LIST"));

        // call pre setup functions
        bindSwipeRefresh(view);
        // bindSwipeRefresh must come first: setupRecyclerView ends in refreshSensors, whose
        // updateEmptyState uses the layouts bound there.
        setupRecyclerView(view);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        if (sensorReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(sensorReceiver);
        }
        // Reset to null so the next onViewCreated builds and registers a fresh receiver.
        sensorReceiver = null;
    }

    /**
     * bind swipe refresh layout
     */
    private void bindSwipeRefresh(View parentView) {
        emptyLayout = parentView.findViewById(R.id.empty_sensor_list_layout);
        emptyIcon = parentView.findViewById(R.id.iv_no_sensors);
        emptyText = parentView.findViewById(R.id.tv_no_sensors);
        sensorListLayout = parentView.findViewById(R.id.ll_sensor_list);
        swipeRefresh = parentView.findViewById(R.id.sensor_list_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * setup recycler view
     */
    private void setupRecyclerView(View parentView) {

        // bind view
        sensorRecyclerView = parentView.findViewById(R.id.rv_sensor_list);

        // layout manager
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);

        // layout decoration
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(activity, R.dimen.item_offset);
        sensorRecyclerView.addItemDecoration(spacingItemDecoration);

        sensorRecyclerView.setVerticalScrollBarEnabled(false);
        sensorRecyclerView.setLayoutManager(manager);
        sensorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with a null list; rows appear only once refreshSensors passes it
        // GlobalApp.sensors.
        sensorAdapter = new SensorListAdapter(getContext(), this, null);
        sensorRecyclerView.setAdapter(sensorAdapter);

        // refresh sensor list
        refreshSensors();
    }

    /**
     * update empty state
     */
    private void updateEmptyState(ArrayList<SensorInfo> sensors) {
        // A null or empty list shows the empty layout. refreshSensors calls this only when
        // sensorList has entries, so with no entries both layouts keep the visibility they already
        // had.
        if (sensors != null && sensors.size() > 0) {
            sensorListLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            sensorListLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValues(Object... values) {
        int type = (int) values[0];
        // Type 7 with a non-null sensor opens the details screen with that sensor under
        // TAG_SENSOR_INFO; other codes and a null sensor are ignored.
        if(type == 7 && values[1] != null) {
            Bundle args = new Bundle();
            args.putParcelable("TAG_SENSOR_INFO", (SensorInfo) values[1]);
            openActivity(SensorDetailsActivity.class, args, false);
        }
    }

    /**
     * receives sensor list updates
     */
    private class SensorListReceiver extends BroadcastReceiver {

        private final String tag = "LocalBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing status reads as 0 and so counts as failure; its snackbar then shows
                // whatever TAG_MESSAGE holds, which may be null.
                int statusCode = intent.getIntExtra("TAG_STATUS_CODE", 0);
                String message = intent.getStringExtra("TAG_MESSAGE");
                if(statusCode == 1) {
                    // refresh sensors
                    refreshSensors();
                } else {
                    GlobalApp.getInstance().showSnackbar(rootView, message, Snackbar.LENGTH_LONG, "", null);
                }
                // The spinner stops in both branches, so a failed load still ends the
                // pull-to-refresh animation.
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override public void onRefresh() {
        // Code 5 with true goes to the host activity; this fragment does not reload anything
        // itself and waits for the broadcast.
        activityListener.onResponse(5, true);
    }

    /**
     * refresh sensors
     */
    private void refreshSensors() {
        // check if sensor list is not null
        ArrayList<SensorInfo> sensorList = GlobalApp.getInstance().sensorList;
        // With sensorList null or empty the method does nothing, leaving the adapter and empty
        // state unchanged.
        if(sensorList != null && sensorList.size() > 0) {
            // Assumes GlobalApp.sensors is non-null whenever sensorList has entries; its elements
            // are changed in place, so the copies show wherever those objects are used.
            ArrayList<SensorInfo> sensors = GlobalApp.getInstance().sensors;
            // copy default values of the loaded sensors onto the matching sensor types
            for(SensorInfo sensor : sensors) {
                for (SensorInfo sensorInfo : sensorList) {
                    // Matches a sensor's id to a loaded entry's type id. For example, sensor id 3
                    // and an entry with type id 3 and default "25" give the sensor default "25"
                    // and type id 3. An empty default leaves the sensor unchanged, and the break
                    // stops at the first match either way.
                    if(sensor.getId() == sensorInfo.getTypeId()) {
                        if(!TextUtils.isEmpty(sensorInfo.getDefaultValue())) {
                            sensor.setDefaultValue(sensorInfo.getDefaultValue());
                            sensor.setTypeId(sensorInfo.getTypeId());
                        }
                        break;
                    }
                }
            }
            // When the adapter is missing, only an error toast is shown, but the empty state below
            // is still updated.
            if(sensorAdapter != null) {
                sensorAdapter.setSensors(sensors);
            } else {
                GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
            }
            updateEmptyState(sensors);
        }
    }
}
