/*
 * Shows the app-wide host list held by GlobalApp in a RecyclerView under a four-column bold
 * header, with an empty-state layout when there are no hosts. onViewCreated first builds the views
 * and adapter through initViews, then reads the shared list, hands it to the adapter and toggles
 * the list and empty layouts through updateEmptyState. Row events come back through onValues,
 * which starts HostDetailsActivity with the chosen host. The fragment holds the same list object
 * as GlobalApp rather than its own copy.
 */
package com.belrilin.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Activities.HostDetailsActivity;
import com.belrilin.Models.HostInfo;
import com.belrilin.adapter.HostListAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.VarargsCallback;

import java.util.ArrayList;

public class HostFragment extends BaseFragment implements VarargsCallback {
    private final String TAG = "HostFragment";

    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private View emptyLayout,listLayout;
    private RecyclerView recyclerView;
    private HostListAdapter hostAdapter;
    /**
     * Null until onViewCreated reads it. It then points at the same list object that GlobalApp
     * holds, so changes made there are visible here.
     */
    private ArrayList<HostInfo> hosts;
    private View rootView;

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment HostFragment.
     */
    public static HostFragment newInstance() {
        HostFragment fragment = new HostFragment();
        return fragment;
    }

    public HostFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.host_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first, because updateEmptyState uses listLayout and emptyLayout and
        // setHosts needs the adapter to exist.
        initViews(view);

        // The adapter was built in initViews before this assignment, so it started with the
        // earlier value of hosts (null on first creation). setHosts below gives it the real list.
        // A null or empty list skips that call and leaves the adapter as it was built.
        hosts = GlobalApp.getInstance().hosts;

        if (hosts != null && hosts.size() > 0) {
            if (hostAdapter != null)
                hostAdapter.setHosts(hosts);
        }

        updateEmptyState();
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.host_list_empty_layout);
        listLayout = view.findViewById(R.id.host_list_layout);

        recyclerView = (RecyclerView) view.findViewById(R.id.host_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setVerticalScrollBarEnabled(false);

        hostAdapter = new HostListAdapter(getContext(), this, hosts);
        recyclerView.setAdapter(hostAdapter);

        text1 = (TextView) view.findViewById(R.id.host_text_1);
        text2 = (TextView) view.findViewById(R.id.host_text_2);
        text3 = (TextView) view.findViewById(R.id.host_text_3);
        text4 = (TextView) view.findViewById(R.id.host_text_4);

        text1.setTypeface(null, Typeface.BOLD);
        text2.setTypeface(null, Typeface.BOLD);
        text3.setTypeface(null, Typeface.BOLD);
        text4.setTypeface(null, Typeface.BOLD);

        text1.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        text2.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        text3.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        text4.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));

        text1.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        text2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        text3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        text4.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        // Header titles come from a string array resource. The array needs at least four entries,
        // or the indexing below throws ArrayIndexOutOfBoundsException.
        String[] hostListColumns = getResources().getStringArray(R.array.host_list_tittle);
        text1.setText(hostListColumns[0]);
        text2.setText(hostListColumns[1]);
        text3.setText(hostListColumns[2]);
        text4.setText(hostListColumns[3]);

        // The third header column is hidden, so only titles 0, 1 and 3 appear.
        text3.setVisibility(View.GONE);
    }

    /**
     * Shows the list when hosts has at least one entry and the empty layout otherwise. A null list
     * counts as empty.
     */
    private void updateEmptyState() {
        if (hosts != null && hosts.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onValues(Object... values) {
         // Callback type 8 opens the details screen for the given host
         if((int)values[0] == 8  && values[1] != null ){
             Bundle bundle = new Bundle();
             bundle.putParcelable("TAG_HOST_INFO",(HostInfo) values[1]);
             openActivity(HostDetailsActivity.class,bundle,false);
         }
    }
}
