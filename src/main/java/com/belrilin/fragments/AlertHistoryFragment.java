/*
 * Shows a read-only table of alert history entries passed in through the fragment arguments.
 * newInstance stores the list as a parcelable array, onCreate reads it back, and initViews styles
 * four bold header cells from a string array, hands the list to HistoryTableAdapter and picks the
 * empty or table layout. No data is fetched here, and the back arrow finishes the whole hosting
 * activity rather than popping a fragment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Models.AlertHistoryInfo;
import com.belrilin.adapter.HistoryTableAdapter;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class AlertHistoryFragment extends BaseFragment implements View.OnClickListener, VarargsCallback {
    private View rootView,emptyLayout,contentLayout;
    private final String tag = "AlertHistoryTableFrag";
    private RecyclerView recyclerView;
    private ArrayList<AlertHistoryInfo> alerts;
    private ImageView backArrow;
    private TextView headerText1,headerText2,headerText3,headerText4;
    private HistoryTableAdapter adapter;

    public static AlertHistoryFragment newInstance(ArrayList<AlertHistoryInfo> alerts) {
        AlertHistoryFragment fragment = new AlertHistoryFragment();
        Bundle args = new Bundle();
        // Must use the same key that onCreate reads back.
        args.putParcelableArrayList("TAG_ALERT_HISTORY_INFO_ARRAY_LIST",alerts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A fragment created without arguments closes its activity instead of showing an empty
        // table.
        if(bundle != null) {
            alerts = bundle.getParcelableArrayList("TAG_ALERT_HISTORY_INFO_ARRAY_LIST");
        } else {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alert_history_table_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        headerText1 = view.findViewById(R.id.text_1);
        headerText2 = view.findViewById(R.id.text_2);
        headerText3 = view.findViewById(R.id.text_3);
        headerText4 = view.findViewById(R.id.text_4);

        headerText1.setTypeface(null, Typeface.BOLD);
        headerText2.setTypeface(null, Typeface.BOLD);
        headerText3.setTypeface(null, Typeface.BOLD);
        headerText4.setTypeface(null, Typeface.BOLD);

        headerText1.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText2.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText3.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));
        headerText4.setBackground(ContextCompat.getDrawable(activity, R.drawable.grid_text_view_title));

        headerText1.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText2.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText3.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
        headerText4.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        // The string array needs at least four entries or indexing throws.
        String[] titleArray = getResources().getStringArray(R.array.alert_history_table_title);
        headerText1.setText(titleArray[0]);
        headerText2.setText(titleArray[1]);
        headerText3.setText(titleArray[2]);
        headerText4.setText(titleArray[3]);

        backArrow = view.findViewById(R.id.alert_history_table_back_arrow);
        emptyLayout = view.findViewById(R.id.alert_history_table_empty_layout);
        contentLayout = view.findViewById(R.id.alert_history_table_layout);
        recyclerView = view.findViewById(R.id.alert_history_table_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setVerticalScrollBarEnabled(true);
        // The fragment is passed as the adapter's callback, but onValues does nothing, so row
        // events are ignored.
        adapter = new HistoryTableAdapter(getContext(),this,alerts);
        recyclerView.setAdapter(adapter);

        backArrow.setOnClickListener(this);
        // Decided once per view; the list never changes inside this fragment.
        updateEmptyState();
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.alert_history_table_back_arrow) {
            // Finishes the activity instead of popping the back stack, so every fragment it hosts
            // closes with it.
            activity.finish();
        }
    }

    private void updateEmptyState() {
        // A null list, as from newInstance(null), shows the empty layout.
        if(alerts == null || alerts.size() <= 0) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks from the table rows are deliberately ignored here.
     */
    @Override
    public void onValues(Object... values) {

    }
}
