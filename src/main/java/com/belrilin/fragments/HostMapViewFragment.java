/*
 * Shows one host's location as a marker on an embedded Google MapView. The host arrives in the
 * fragment arguments and is unpacked in onCreate. initMap then parses its latitude and longitude
 * strings into fields that onMapReady reads once the map is delivered asynchronously. Because a
 * bare MapView is used, every lifecycle callback forwards to it, so it must have been created in
 * onViewCreated before onResume runs.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.belrilin.Models.HostInfo;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

public class HostMapViewFragment extends BaseFragment implements OnClickListener, OnMapReadyCallback {
    private final String TAG = "HostMapViewFragment";
    private View rootView;

    private HostInfo hostInfo;

    private MapView mapView;
    /**
     * Both coordinates stay 0.0 until initMap assigns them. onMapReady can only run after an
     * assignment, because getMapAsync is requested only in the branch that parses or falls back.
     */
    private double latitude;
    private double longitude;

    public static Fragment newInstance(HostInfo hostInfo) {
        HostMapViewFragment fragment = new HostMapViewFragment();

        Bundle bundle = new Bundle();
        // Read back under this key in onCreate(); HostFragment passes host details with the same key.
        bundle.putParcelable("TAG_HOST_INFO", hostInfo);
        fragment.setArguments(bundle);

        return fragment;
    }

    public HostMapViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the host activity is finished and hostInfo stays null. initMap then
        // still sets up the MapView but never requests the map.
        if (bundle != null) {
            hostInfo = bundle.getParcelable("TAG_HOST_INFO");
        } else {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.host_map_view_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initMap(view, savedInstanceState);
    }

    private void initMap(View view, Bundle savedInstanceState) {
        mapView = (MapView) view.findViewById(R.id.host_map_view);
        // MapView needs its onCreate, with the saved state, before any other forwarded call.
        // onResume, onPause, onDestroy and onLowMemory below all dereference mapView.
        mapView.onCreate(savedInstanceState);

        if (hostInfo != null) {
            // Both strings must be non-empty. If either is null or empty, no map is requested and
            // only an error line is logged, so the view shows an unconfigured map.
            if (!TextUtils.isEmpty(hostInfo.getLocationLatitude()) && !TextUtils.isEmpty(hostInfo.getLocationLongitude())) {
                try {
                    // For example, "12.5" and "-3.25" parse to 12.5 and -3.25. A string such as
                    // "n/a" throws NumberFormatException and falls into the catch.
                    latitude = Double.parseDouble(hostInfo.getLocationLatitude());
                    longitude = Double.parseDouble(hostInfo.getLocationLongitude());
                } catch (Exception e) {
                    // Unparsable coordinates: 90/180 marks the location as unknown
                    latitude = 90.0;
                    longitude = 180.0;
                }

                // The ready map is delivered to this fragment's onMapReady.
                mapView.getMapAsync(this);
            } else {
                GlobalApp.getInstance().log(TAG, getResources().getString(R.string.something_error));
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            googleMap.setTrafficEnabled(false);
            googleMap.setIndoorEnabled(false);
            // Both values must differ from the sentinel. A parsed point lying exactly on latitude
            // 90 or longitude 180 therefore also gets no marker and no camera move.
            if ((latitude != 90.0 && longitude != 180.0)) {
                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();

                markerOptions.position(new LatLng(latitude, longitude));
                // clear removes earlier markers, so a repeated call leaves a single one. The
                // camera then animates over 1200 ms to zoom level 16, centred on the host.
                googleMap.clear();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16), 1200, null);
                googleMap.addMarker(markerOptions);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
