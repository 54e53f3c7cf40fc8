/*
 * Shows sensors as tiles with a description, a current value and an icon loaded as the tile
 * background. Binding formats the value, with a three-line layout for sensor id 10, and starts an
 * icon load through the app-wide Picasso instance. Each tile keeps its pending load as its view
 * tag, so a recycled tile can cancel the load it started before. A tap sends the sensor with the
 * code 7 to the fragment, and all tiles share one click time.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilin.Models.SensorInfo;
import com.belrilin.Utils.SquareGridLayout;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class SensorListAdapter extends RecyclerView.Adapter<SensorListAdapter.SensorHolder> {
    private final String tag = "SensorListAdapter";

    private ArrayList<SensorInfo> sensors;
    private VarargsCallback listener;
    private long lastClickTime = 0;
    private Context context;

    public SensorListAdapter(Context context, Fragment fragment, ArrayList<SensorInfo> sensors) {
        try {
            this.listener = (VarargsCallback) fragment;
            this.sensors = sensors;
            this.context = context;
        } catch (ClassCastException e) {
            // The rethrown exception puts the context's text before the original message; the cast
            // fails when the fragment does not implement VarargsCallback.
            throw new ClassCastException(context.toString() + e.getMessage());
        }
    }

    public class SensorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView descriptionText;
        private TextView defaultValueText;
        private View rootView;
        private SquareGridLayout gridLayout;

        public SensorHolder(View view) {
            super(view);
            this.rootView = view;
            gridLayout = (SquareGridLayout) view.findViewById(R.id.sensor_root_layout);
            descriptionText = (TextView) view.findViewById(R.id.tv_sensor_description);
            defaultValueText = (TextView) view.findViewById(R.id.tv_sensor_default_value);
            this.rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignore repeated clicks within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            // lastClickTime is an adapter field, so a tap on any tile within one second of a tap
            // on another tile is also ignored.
            lastClickTime = SystemClock.elapsedRealtime();
            if (sensors.get(getLayoutPosition()) != null) {
                listener.onValues(7, sensors.get(getLayoutPosition()));
            }
        }
    }

    public void setSensors(ArrayList<SensorInfo> sensors) {
        this.sensors = sensors;
        notifyDataSetChanged();
    }

    @Override
    public SensorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sensor_list_layout, parent, false);
        return new SensorHolder(view);
    }

    @Override
    public void onBindViewHolder(SensorHolder holder, int position) {
        // There is no null check: each sensor must be non-null, or binding throws
        // NullPointerException.
        SensorInfo sensor = sensors.get(position);

        holder.descriptionText.setText(sensor.getDescription());

        // Sensor id 10 reports three comma-separated particulate values
        if (sensor.getId() == 10) {
            StringBuilder value = new StringBuilder();
            // Example: "12,25,40" becomes "PM1.0:12", "PM2.5:25" and "PM10:40" on three lines. A
            // value without a comma, or one that splits into other than three parts, leaves the
            // text empty.
            if (!TextUtils.isEmpty(sensor.getDefaultValue()) && sensor.getDefaultValue().contains(",")) {
                String splitValues[] = sensor.getDefaultValue().split(",");
                if (splitValues.length == 3) {
                    value.append("PM1.0:");
                    value.append(splitValues[0]);
                    value.append("\n");
                    value.append("PM2.5:");
                    value.append(splitValues[1]);
                    value.append("\n");
                    value.append("PM10:");
                    value.append(splitValues[2]);
                }
            }
            holder.defaultValueText.setText(value.toString());
        } else {
           holder.defaultValueText.setText(sensor.getDefaultValue());
        }

        // The icon loads on every bind, so a recycled tile does not keep another sensor's
        // background.
        loadIcon(holder.gridLayout, sensor.getIcon());
    }

    private void loadIcon(final RelativeLayout layout, String iconUrl) {
        // A recycled row drops the load it started for the sensor it showed before.
        if (layout.getTag() instanceof Target)
            GlobalApp.getInstance().getPicasso().cancelRequest((Target) layout.getTag());
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Passing the context's resources lets the drawable take the screen's density.
                layout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load falls back to the plain tile, so the row never keeps an earlier
                // sensor's icon.
                layout.setBackgroundResource(R.drawable.sensor_tile_background);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Until this sensor's icon arrives the row shows the plain tile, not an earlier icon.
                layout.setBackgroundResource(R.drawable.sensor_tile_background);
            }
        };

        GlobalApp.getInstance().getPicasso().load(iconUrl).into(target);

        // Keeps a strong reference to the target while the image loads
        layout.setTag(target);
    }

    @Override
    public int getItemCount() {
        return sensors != null ? sensors.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so an id follows the position rather than a
        // particular sensor.
        return position;
    }
}
