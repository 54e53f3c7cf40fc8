/*
 * Dialog listing the time zones passed in its arguments and letting the user choose one.
 * ZoneAdapter reports a tapped row through onValues, which records it in selectedZone. OK sends
 * that zone in a local "PASS_INFO" broadcast with INFO_TYPE 4 and closes the dialog, while Cancel
 * closes it without sending anything. A null or empty list shows the empty layout instead of the
 * list.
 */
package com.belrilin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.TimeZoneInfo;
import com.belrilin.adapter.ZoneAdapter;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class ZoneDialogFragment extends DialogFragment implements View.OnClickListener, VarargsCallback{
    private final String tag = "ZoneDialogFragment";
    private View rootView;
    private RecyclerView recyclerView;
    private View emptyLayout,listLayout;
    private TextView okLabel,cancelLabel;
    private ZoneAdapter adapter;
    private ArrayList<TimeZoneInfo> zoneList = null;
    /**
     * Stays null until the adapter reports a pick; OK refuses to close while it is null.
     */
    private TimeZoneInfo selectedZone;

    public static ZoneDialogFragment newInstance(ArrayList<TimeZoneInfo> zoneList) {
        ZoneDialogFragment fragment = new ZoneDialogFragment();
        Bundle args = new Bundle();
        // Must match the key read back in onCreate.
        args.putParcelableArrayList("TAG_ZONE_LIST",zoneList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            zoneList = bundle.getParcelableArrayList("TAG_ZONE_LIST");
        } else {
            getDialog().dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_zone_list, container, false);
        // The title goes on the dialog window itself, not the inflated layout.
        getDialog().setTitle("Select the zone");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.dialog_zone_list_recycler_view_empty_layout);
        listLayout = view.findViewById(R.id.dialog_zone_list_recycler_view_layout);
        recyclerView = view.findViewById(R.id.dialog_zone_list_recycler_view);

        okLabel = view.findViewById(R.id.dialog_ok_zone_label);
        cancelLabel = view.findViewById(R.id.dialog_cancel_zone_label);
        okLabel.setOnClickListener(this);
        cancelLabel.setOnClickListener(this);


        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment is the adapter's callback, so row taps reach onValues.
        adapter = new ZoneAdapter(getContext(),this,zoneList);
        recyclerView.setAdapter(adapter);
        updateVisibility();
    }

    private void updateVisibility() {
        // Only a non-null, non-empty list shows the list layout.
        if(zoneList != null && zoneList.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_ok_zone_label:
                // Without a selection, a toast is shown and the dialog stays open.
                if(selectedZone != null) {
                    // Hands the chosen zone to the listener of "PASS_INFO" broadcasts
                    Intent intent = new Intent("PASS_INFO");
                    intent.putExtra("TAG_ZONE_INFO",selectedZone);
                    // Marks the payload as type 4, sent alongside the zone under TAG_ZONE_INFO.
                    intent.putExtra("INFO_TYPE",4);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    getDialog().dismiss();
                } else
                    GlobalApp.getInstance().showToast("No zone is selected..",getContext());
                break;

            case R.id.dialog_cancel_zone_label:
                // Cancel closes the dialog without any broadcast, so the receiver sees nothing.
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onValues(Object... values) {
        // Type 5 carries the zone picked in the list
        if((Integer)values[0] == 5) {
            // values[0] must be an Integer or the cast above throws; other types are ignored, and
            // a later tap overwrites the earlier pick.
            selectedZone = (TimeZoneInfo) values[1];
        }
    }
}
