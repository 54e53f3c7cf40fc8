/*
 * Shows the city list passed in through the fragment arguments in a RecyclerView, with a search
 * box that filters the adapter's rows and OK and Cancel labels. The adapter reports the chosen
 * city back through onValues with type 4, and that city is held until OK is pressed. OK sends the
 * city as a local "PASS_INFO" broadcast with INFO_TYPE 3 and dismisses the dialog. Pressing OK
 * with no city chosen shows a toast instead, and Cancel only dismisses the dialog. A null or empty
 * list shows the empty layout in place of the list.
 */
package com.belrilin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Models.CityInfo;
import com.belrilin.adapter.CityAdapter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.VarargsCallback;

import java.util.ArrayList;

public class CityDialogFragment extends DialogFragment implements View.OnClickListener, VarargsCallback {

    private final String tag = "CityDialogFragment";

    private View rootView;
    private SearchView searchView;
    private View emptyLayout;
    private View listLayout;
    private RecyclerView cityRecyclerView;

    private ArrayList<CityInfo> cityList = null;
    private CityAdapter cityAdapter;
    /**
     * Stays null until the adapter calls onValues with type 4; onClick refuses OK while it is
     * null.
     */
    private CityInfo selectedCity;

    private TextView okLabel;
    private TextView cancelLabel;

    /**
     * The list may be null or empty; updateEmptyState shows the empty layout in both cases.
     */
    public static CityDialogFragment newInstance(ArrayList<CityInfo> cityList) {
        CityDialogFragment fragment = new CityDialogFragment();
        Bundle args = new Bundle();
        // The list travels in a Bundle under TAG_CITY_LIST and is read back under the same key in
        // onCreate().
        args.putParcelableArrayList("TAG_CITY_LIST", cityList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            cityList = args.getParcelableArrayList("TAG_CITY_LIST");
        } else {
            getDialog().dismiss();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_city_list, container, false);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * bind views
     */
    private void bindViews(View view) {
        searchView = view.findViewById(R.id.search_city_search_view);
        emptyLayout = view.findViewById(R.id.dialog_city_list_recycler_view_empty_layout);
        listLayout = view.findViewById(R.id.dialog_city_list_recycler_view_layout);
        cityRecyclerView = view.findViewById(R.id.dialog_city_list_recycler_view);
        okLabel = view.findViewById(R.id.dialog_ok_city_label);
        cancelLabel = view.findViewById(R.id.dialog_cancel_city_label);
        
        // add on click listeners
        okLabel.setOnClickListener(this);
        cancelLabel.setOnClickListener(this);

        // set attributes and adapter
        cityRecyclerView.setVerticalScrollBarEnabled(false);
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this as the callback is how a row choice reaches onValues.
        cityAdapter = new CityAdapter(getContext(), this, cityList);
        cityRecyclerView.setAdapter(cityAdapter);

        // update empty state
        updateEmptyState();

        // set search view
        searchView.setQueryHint(getResources().getString(R.string.search_city));
        // Not iconified, so the query field is expanded from the start; clearFocus then keeps it
        // from holding focus when the dialog opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                // filter with a short delay after each text change
                GlobalApp.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each text change posts its own filter run 500 ms later, and earlier
                        // posts are not removed. For example, typing "a" then "ab" runs
                        // filter("a") and then filter("ab"), each about half a second after its
                        // keystroke.
                        cityAdapter.getFilter().filter(query);
                    }
                }, 500);
                // Returning true marks the text change as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happens on each change.
                return false;
            }
        });
    }

    /**
     * update empty state
     */
    private void updateEmptyState() {
        // Checks the full list from the arguments, not the filtered rows, so a search that matches
        // nothing still shows the list layout.
        if (cityList != null && cityList.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValues(Object... params) {
        // params[0] is a type code, and only 4 is acted on; for it, params[1] is cast to CityInfo,
        // and any other code is ignored.
        int type = (int) params[0];
        if(type == 4) {
            selectedCity = (CityInfo) params[1];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_city_label:
                getDialog().dismiss();
                break;
            case R.id.dialog_ok_city_label:
                if(selectedCity != null) {
                    // send selected city
                    Intent intent = new Intent("PASS_INFO");
                    intent.putExtra("TAG_CITY_INFO", selectedCity);
                    // INFO_TYPE 3 marks a city, while the country dialog sends 1 on the same
                    // "PASS_INFO" action, so a receiver can tell the two apart.
                    intent.putExtra("INFO_TYPE", 3);
                    // A local broadcast stays inside this app process and reaches only receivers
                    // registered for "PASS_INFO".
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    getDialog().dismiss();
                } else {
                    GlobalApp.getInstance().showToast(getResources().getString(R.string.no_city_selected), getContext());
                }
                break;
        }
    }
}
