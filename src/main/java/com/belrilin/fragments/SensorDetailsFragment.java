/*
 * Shows the full details of one sensor device. It takes the sensor type and the chosen device row
 * from its arguments, and once its views exist it asks ApiClient for that device's details using
 * the current user's access token. The result is kept in fetchedDetails and written into the bound
 * text views. fetchedDetails also gates the two map images: one opens the floor image in
 * ImageViewFragment, the other opens a map viewer at the device's coordinates. A response code of
 * -4 clears the current user and sends the app back to SplashActivity.
 */
package com.belrilin.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.SensorDetailsInfo;
import com.belrilin.Models.SensorInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.Interfaces.ResponseListener;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;

import java.io.IOException;

/**
 * Acts as the click listener for the back arrow and both map images, telling them apart by view id
 * in onClick.
 */
public class SensorDetailsFragment extends BaseFragment implements View.OnClickListener{

    //Data members
    private final String TAG = SensorDetailsFragment.class.getSimpleName();

    /**
     * Sensor type chosen on an earlier screen; only its id is used here, as the sensor id in the
     * details request.
     */
    private SensorInfo sensorInfo;
    /**
     * Row handed over from the list screen; it supplies the device id for the request and the
     * customer name shown, which is not taken from the fetched details.
     */
    private SensorDetailsInfo sensorDetailsInfo;
    /**
     * Set by the details response, so it stays null until a response arrives; while null, both map
     * taps do nothing.
     */
    private SensorDetailsInfo fetchedDetails;
    /**
     * Kept so the error and no-network snackbars have a view to anchor to.
     */
    private View rootView;

    //Layout members
    private ImageView backArrow;
    /**
     * Gateway label and value rows; populateDetails shows them only for users whose role id is 2.
     */
    private View gatewayLabelLayout;
    private View gatewayLayout;
    private TextView sensorIdText;
    private TextView customerNameText;
    private TextView lastReceivedDateTimeText;
    private TextView lastReceivedReadingText;
    private TextView highestValueText;
    private TextView lowestValueText;
    private TextView deviceNameText;
    private TextView hostLocationAddressText;
    private TextView hostPointAddressText;
    private TextView sensorModelText;
    private TextView installationDateText;
    private TextView communicationModeText;
    private TextView communicationIdText;
    private TextView communicationGatewayText;
    private TextView communicationGatewayLabelText;
    private ImageView hostedPointMap;
    private ImageView hostLocationMap;


    /**
     * Packs both objects into the argument bundle under the same keys that onCreate reads back, so
     * the keys in the two places must stay identical.
     */
    public static SensorDetailsFragment newInstance(SensorInfo sensorInfo, SensorDetailsInfo sensorDetailsInfo) {
        SensorDetailsFragment sensorDetailsFragment = new SensorDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("TAG_SENSOR_INFO", sensorInfo);
        args.putParcelable("TAG_SENSOR_DETAILS_INFO", sensorDetailsInfo);
        sensorDetailsFragment.setArguments(args);
        return sensorDetailsFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            sensorInfo = bundle.getParcelable("TAG_SENSOR_INFO");
            sensorDetailsInfo = bundle.getParcelable("TAG_SENSOR_DETAILS_INFO");
            // If either argument is missing, loadDetails has no ids to send, so popBackStack() is called on
            // fragmentManager instead.
            if (sensorInfo == null || sensorDetailsInfo == null) {
                fragmentManager.popBackStack();
            }
        } else {
            fragmentManager.popBackStack();
        }
    }


    @Override
    public boolean isBackEnabled() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.sensor_details_fragment, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the request starts, because populateDetails writes into these
        // fields when the response comes back.
        bindViews(view);
        loadDetails();
    }


    private void bindViews(View view) {

        backArrow = (ImageView) view.findViewById(R.id.sensor_details_back_arrow);
        gatewayLabelLayout = view.findViewById(R.id.ll_gateway_label);
        gatewayLayout = view.findViewById(R.id.ll_gateway);
        sensorIdText = (TextView) view.findViewById(R.id.tv_sensor_id);
        customerNameText = (TextView) view.findViewById(R.id.tv_customer_name);
        lastReceivedDateTimeText = (TextView) view.findViewById(R.id.tv_last_received_date_time);
        lastReceivedReadingText = (TextView) view.findViewById(R.id.tv_last_received_reading);
        highestValueText = (TextView) view.findViewById(R.id.tv_highest_value);
        lowestValueText = (TextView) view.findViewById(R.id.tv_lowest_value);
        deviceNameText = (TextView) view.findViewById(R.id.tv_device_name);
        hostLocationAddressText = (TextView) view.findViewById(R.id.tv_host_location_address);
        hostPointAddressText = (TextView) view.findViewById(R.id.tv_host_point_address);
        sensorModelText = (TextView) view.findViewById(R.id.tv_sensor_model);
        installationDateText = (TextView) view.findViewById(R.id.tv_installation_date);
        communicationModeText = (TextView) view.findViewById(R.id.tv_communication_mode);
        communicationIdText = (TextView) view.findViewById(R.id.tv_communication_id);
        communicationGatewayText = (TextView) view.findViewById(R.id.tv_communication_gateway);
        communicationGatewayLabelText = (TextView) view.findViewById(R.id.tv_communication_gateway_label);
        hostedPointMap = (ImageView) view.findViewById(R.id.hosted_point_map);
        hostLocationMap = (ImageView) view.findViewById(R.id.host_location_map);

        backArrow.setOnClickListener(this);
        hostedPointMap.setOnClickListener(this);
        hostLocationMap.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.sensor_details_back_arrow:
                //for back arrow:
                fragmentManager.popBackStack();
                break;
            // Uses the floor image URL from the fetched details, so this only works after a
            // successful load.
            case R.id.hosted_point_map: {
                if (fetchedDetails != null) {
                    switchFragment(R.id.sensor_details_root_layout,
                            ImageViewFragment.newInstance(fetchedDetails.getFloorImageUrl()),
                            ImageViewFragment.class.getSimpleName(), true, true);
                }
            }
            break;
            // openMap reads latitude and longitude from fetchedDetails, which is why the null
            // check comes first.
            case R.id.host_location_map: {
                if (fetchedDetails != null) {
                    openMap();
                }
            }
            break;
            default:
                break;
        }
    }


    private void loadDetails() {

        // With no network, an indefinite snackbar with a retry action is shown instead, and each
        // retry calls this method again, so the prompt repeats until a network is available.
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getResources().getString(R.string.please_wait));
            ApiClient apiClient = new ApiClient(activity);
            // Sends the access token, the sensor type id and the device id; the current user is
            // expected to be set while this screen is open.
            apiClient.getSensorDetails(GlobalApp.getInstance().getCurrentUser().getAccessToken(), sensorInfo.getId(), sensorDetailsInfo.getDeviceId(), new ResponseListener() {
                @Override
                public void onResponse(int resultCode, Object... params) {
                    // The response can arrive after the fragment has been detached, and
                    // getResources on a detached fragment throws, so nothing is touched unless the
                    // fragment is still added.
                    if (SensorDetailsFragment.this.isAdded()) {
                        hideProgress();
                        try {
                            // The response is read as [0] int code, [1] message, [2] details; a
                            // wrong type or a short array throws here and ends in the generic
                            // error toast below.
                            int code = (int) params[0];
                            String message = (String) params[1];
                            fetchedDetails = (SensorDetailsInfo) params[2];

                            // Code 1 is success; the details are shown only when they are present,
                            // otherwise the screen stays blank with no message.
                            if (code == 1) {
                                if (fetchedDetails != null) {

                                    populateDetails();
                                }
                            } else {
                                // Code -4 is handled as an invalid session; any other code shows
                                // the server's message as a toast.
                                if (code == -4) {
                                    GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);
                                    Bundle bundle = new Bundle();
                                    // Passes LOAD_FRAGMENT_FROM_INT = 2 to SplashActivity along
                                    // with the session reset.
                                    bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);

                                    // The user is cleared before SplashActivity is opened and this
                                    // activity is finished.
                                    GlobalApp.getInstance().setCurrentUser(null);
                                    openActivity(SplashActivity.class, bundle, true);
                                    activity.finish();

                                } else {
                                    GlobalApp.getInstance().showToast(message, activity);
                                }

                            }
                        } catch (Exception e) {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                    }
                }


                @Override
                public void onError(Exception error) {

                    if (SensorDetailsFragment.this.isAdded()) {
                        hideProgress();
                        String errorMsg;
                        // An IOException is reported as a lost connection; any other failure gets
                        // the generic message.
                        if (error instanceof IOException) {
                            errorMsg = getResources().getString(R.string.no_connection_error);
                        } else {
                            errorMsg = getResources().getString(R.string.something_error);
                        }
                        GlobalApp.getInstance().showSnackbar(rootView, errorMsg, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        } else {
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),
                    Snackbar.LENGTH_INDEFINITE, getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            GlobalApp.getInstance().dismissSnackbar();
                            loadDetails();
                        }
                    });

        }
    }


    /**
     * Requires fetchedDetails to be non-null and bindViews to have run; loadDetails calls it only
     * in that state.
     */
    private void populateDetails() {

        sensorIdText.setText(fetchedDetails.getaUniqueId());
        customerNameText.setText(sensorDetailsInfo.getCustomerName());
        lastReceivedDateTimeText.setText(fetchedDetails.getCurrentValueTime());
        // The numeric readings go through String.valueOf so they are shown as text.
        lastReceivedReadingText.setText(String.valueOf(fetchedDetails.getCurrentValue()));
        highestValueText.setText(String.valueOf(fetchedDetails.getMaxValue()));
        lowestValueText.setText(String.valueOf(fetchedDetails.getMinValue()));
        deviceNameText.setText(fetchedDetails.getDeviceName());
        hostLocationAddressText.setText(fetchedDetails.getDeviceLocation());
        hostPointAddressText.setText(fetchedDetails.getFloorDetails());
        sensorModelText.setText(fetchedDetails.getModel());
        installationDateText.setText(fetchedDetails.getInstalledDateTime());
        // Joins the communication method and the communicator, so method M and communicator C show
        // as "M (C)"; string concatenation turns a null part into "null".
        communicationModeText.setText(String.valueOf(fetchedDetails.getCommunicationMethod() + " (" + fetchedDetails.getCommunicator() + ")"));
        communicationIdText.setText(fetchedDetails.getCommunicatorIdValue());

        //gatewayLayout visibility
        if (GlobalApp.getInstance().getCurrentUser().getRoleId() == 2) {
            gatewayLabelLayout.setVisibility(View.VISIBLE);
            gatewayLayout.setVisibility(View.VISIBLE);
            if (fetchedDetails.getCommunicationMethod().equals("Direct")) {
                communicationGatewayText.setVisibility(View.GONE);
                communicationGatewayLabelText.setVisibility(View.GONE);
            }
            else {
                communicationGatewayLabelText.setVisibility(View.VISIBLE);
                communicationGatewayText.setVisibility(View.VISIBLE);
                communicationGatewayText.setText(fetchedDetails.getGateWayName());
            }
        } else {

            // INVISIBLE, unlike GONE, keeps the space the gateway rows take up, so the layout
            // below them does not shift.
            gatewayLayout.setVisibility(View.INVISIBLE);
            gatewayLabelLayout.setVisibility(View.INVISIBLE);
        }
    }


    private void openMap() {

        Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:" + fetchedDetails.getLocLatitude() + "," + fetchedDetails.getLocLongitude());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // resolveActivity returns null when no installed app handles the URI, and startActivity
        // would throw ActivityNotFoundException in that case, so a toast is shown instead.
        if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            GlobalApp.getInstance().showToast("Google maps is not installed on the device", activity);
        }
    }

}
