/*
 * Lists countries in a filterable RecyclerView and marks the one last tapped with an orange
 * background. Tapping a row stores that country's id, sends the country to the dialog's onValues,
 * hides the keyboard and refreshes all rows, after which bindViewHolder compares each row's id
 * with the stored one to choose its background. Filtering goes through a CountryFilter created
 * lazily on first request.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belrilin.Models.CountryInfo;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.fragments.CountryDialogFragment;
import com.belrilin.filter.CountryFilter;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter implements Filterable {
    private final String tag = CountryAdapter.class.getSimpleName();

    private Context context = null;
    private ArrayList<CountryInfo> countries = null;
    private VarargsCallback listener = null;
    private CountryFilter filter = null;
    /**
     * Defaults to 0, so until a tap a country with id 0 is drawn highlighted.
     */
    private int selectedCountryId;

    public CountryAdapter(Context context, CountryDialogFragment dialog, ArrayList<CountryInfo> countries) {
        this.context = context;
        this.listener = dialog;
        // Kept by reference; the country list is not copied.
        this.countries = countries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CountryViewHolder) holder, position);
    }

    public CountryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.message_row, parent, false);
        return new CountryViewHolder(itemView);
    }

    public void bindViewHolder(CountryViewHolder holder, int position) {
        // Entries are read without a null check, so the list must hold no nulls.
        CountryInfo countryInfo = this.countries.get(position);
        holder.nameText.setText(countryInfo.getCountryName());

        // Change background color...
        if (selectedCountryId == countryInfo.getCountryId()) {
            holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_orange));
        } else {
            holder.nameText.setBackground(ContextCompat.getDrawable(context, R.drawable.grid_text_view_default));
        }
    }

    @Override
    public int getItemCount() {
        return countries != null ? countries.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // Built lazily on first request from the list held then, and reused afterwards.
        if (filter == null) {
            filter = new CountryFilter(this, countries);
        }

        return filter;
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView nameText;

        public CountryViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.message_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap after the full refresh below and before the next layout has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            selectedCountryId = countries.get(getAdapterPosition()).getCountryId();
            // Sends the code 2 with the tapped country; the id is recorded before the callback
            // runs, and the full refresh after it redraws both the old and new highlight.
            listener.onValues(2, countries.get(getAdapterPosition()));
            GlobalApp.getInstance().hideKeyboard(view, 0);
            CountryAdapter.this.notifyDataSetChanged();
        }
    }
}
