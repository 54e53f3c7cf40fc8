/*
 * A dialog that lists the states passed in through its arguments, lets the user filter them with a
 * search field and pick one, and sends the pick out as a local broadcast. newInstance stores the
 * list under "TAG_STATE_LIST", onCreate reads it back, and bindViews hands it to a StateAdapter
 * along with this fragment as its VarargsCallback. onValues keeps a value tagged with code 3 as
 * the selected state; OK broadcasts that state and closes, while Cancel just closes. The selection
 * lives only in the selectedState field.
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

import com.belrilin.Models.StateInfo;
import com.belrilin.adapter.StateAdapter;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.util.ArrayList;

/******
 * Dialog Fragment to handle List of states and its selection
 ******/
public class StateDialogFragment extends DialogFragment implements View.OnClickListener, VarargsCallback {
    private final String tag = "StateDialogFragment";
    private View rootView;

    private View emptyLayout, listLayout;
    private RecyclerView recyclerView;
    private TextView okLabel, cancelLabel;
    private StateAdapter adapter;
    private SearchView searchView;
    /**
     * Stays null until onValues receives code 3; OK refuses to broadcast while it is null.
     */
    private StateInfo selectedState;

    /**
     * Remains null when no arguments were given; updateEmptyState treats null the same as an empty
     * list.
     */
    private ArrayList<StateInfo> stateList = null;

    public static StateDialogFragment newInstance(ArrayList<StateInfo> stateList) {
        StateDialogFragment fragment = new StateDialogFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; keeping the list in the arguments Bundle
        // lets it survive fragment recreation.
        args.putParcelableArrayList("TAG_STATE_LIST", stateList);
        fragment.setArguments(args);
        return fragment;
    }

    public StateDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            stateList = args.getParcelableArrayList("TAG_STATE_LIST");
        } else {
            getDialog().dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_state_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        searchView = (SearchView) view.findViewById(R.id.search_state_search_view);
        emptyLayout = view.findViewById(R.id.dialog_state_list_recycler_view_empty_layout);
        listLayout = view.findViewById(R.id.dialog_state_list_recycler_view_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.dialog_state_list_recycler_view);
        okLabel = (TextView) view.findViewById(R.id.dialog_ok_state_label);
        cancelLabel = (TextView) view.findViewById(R.id.dialog_cancel_state_label);
        okLabel.setOnClickListener(this);
        cancelLabel.setOnClickListener(this);

        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the same list reference, and later search filtering goes through
        // the adapter's Filter.
        adapter = new StateAdapter(getActivity(), this, stateList);
        recyclerView.setAdapter(adapter);
        // Runs once, against the full list; filtering later does not call it, so a search with no
        // matches leaves the list layout visible.
        updateEmptyState();

        searchView.setQueryHint(getResources().getString(R.string.search_state));
        // Keeps the search field expanded rather than collapsed to an icon, and clearFocus stops
        // it grabbing focus and raising the keyboard when the dialog opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String s) {
                // Each text change schedules its own filter run 500 ms later on the main handler,
                // and earlier posts are not cancelled; typing "ab" queues one run for "a" and one
                // for "ab", each 500 ms after its keystroke.
                GlobalApp.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.getFilter().filter(s);
                    }
                }, 500);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }
        });
    }

    /*****
     * show the list layout or the empty layout depending on the state list
     ****/
    private void updateEmptyState() {
        // The list layout is shown only for a non-null list with at least one entry; otherwise the
        // empty layout is shown.
        if ((stateList != null) && (stateList.size() > 0)) {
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
            case R.id.dialog_cancel_state_label:
                getDialog().dismiss();
                break;

            case R.id.dialog_ok_state_label:
                if (selectedState != null) {
                    // Receivers must register for the action "PASS_INFO" with
                    // LocalBroadcastManager; the state goes as the Parcelable extra
                    // "TAG_STATE_INFO", with INFO_TYPE set to 2.
                    Intent intent = new Intent("PASS_INFO");
                    intent.putExtra("TAG_STATE_INFO", selectedState);
                    intent.putExtra("INFO_TYPE", 2);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    getDialog().dismiss();
                } else {
                    // With nothing selected the dialog stays open and only a toast is shown.
                    GlobalApp.getInstance().showToast(getResources().getString(R.string.no_state_selected), getActivity());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onValues(Object... values) {
        // values[0] must be an Integer; any code other than 3 is ignored and the current selection
        // is kept.
        if ((Integer) values[0] == 3) {
            // State Info
            selectedState = (StateInfo) values[1];
        }
    }
}
