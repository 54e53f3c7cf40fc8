/*
 * Shows a profile form that creates or edits a user and posts it to the server, laid out by the
 * integer mode passed to newInstance. onCreate unpacks the mode and the UserInfo and registers a
 * local receiver for the "PASS_INFO" action. onViewCreated then binds the views and fills them.
 * Tapping a picker field fetches countries, states or cities through ApiClient and shows a dialog
 * fragment, while the receiver writes a chosen item's name into a field's text and its id into
 * that field's tag. The save button runs validateAndBuildJson and, when no check fails,
 * saveProfile, whose result codes close the screen, show a message or send the user back to
 * SplashActivity. After CAMERA and WRITE_EXTERNAL_STORAGE are granted, a camera or gallery image
 * is decoded at reduced size into the profile image view.
 */
package com.belrilin.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Activities.SplashActivity;
import com.belrilin.Models.CityInfo;
import com.belrilin.Models.CountryInfo;
import com.belrilin.Models.StateInfo;
import com.belrilin.Models.TimeZoneInfo;
import com.belrilin.Models.UserInfo;
import com.belrilin.Utils.ApiClient;
import com.belrilin.Utils.CircleImageView;
import com.belrilin.Utils.ForegroundTracker;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Serves as the click listener for the back arrow, save button and both photo views, and as the
 * touch listener for all fourteen text inputs, so each callback switches on the view id.
 */
public class UserEditProfileFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Mode read from the arguments. The values 51, 24 and 2 pick the branches in populateForm.
     * validateAndBuildJson treats 51 and 2 alike, saveProfile singles out 24, and the raw value is
     * also sent to ApiClient.saveUserProfile.
     */
    private int loadedFrom;
    /**
     * User read from the arguments; it may be null. In that case no field is filled, and in modes
     * 51 and 2 the built JSON carries an Id of -1.
     */
    private UserInfo userInfo;
    private final String tag = "UserEditProfileFragment";

    private TextInputEditText emailInput, userNameInput, passwordInput, honorificInput, firstNameInput, lastNameInput, mobileNoInput,
            altMobileNoInput, phoneNoInput, addressInput, timeZoneInput, countryInput, stateInput, cityInput;
    /**
     * Each input has a matching layout that displays its error text. Validation sets the error,
     * and a touch on the input clears it again.
     */
    private TextInputLayout emailLayout, userNameLayout, passwordLayout, honorificLayout, firstNameLayout,
            lastNameLayout, mobileNoLayout, altMobileNoLayout, phoneNoLayout, addressLayout, timeZoneLayout,
            countryLayout, stateLayout, cityLayout;
    private ImageView backArrow;
    private TextView titleLabel, saveButton, editPhotoLabel;
    private CircleImageView profileImage;
    /**
     * The four cards are shown or hidden by populateForm. rootView is the anchor for every
     * snackbar and is also passed to hideKeyboard.
     */
    private View userNamePasswordCard, altMobileNoRootLayout, honorificCard, addressCard, rootView;

    /**
     * Created and registered in onCreate only when arguments exist, and unregistered in onDestroy.
     */
    private LocalBroadcastReceiver infoReceiver;
    /**
     * Request codes that tell onActivityResult and onRequestPermissionsResult which request has
     * returned. They are constant variables, so they can serve as case labels in the switch.
     */
    private final int imageCaptureRequest = 1;
    private final int pickImageRequest = 2;
    private final int permissionRequest = 3;

    /**
     * Hold the latest list returned by each lookup. Every response overwrites them, including
     * failed ones, because params[2] is cast before the result code is checked.
     */
    private ArrayList<CountryInfo> countries;
    private ArrayList<StateInfo> states;
    private ArrayList<CityInfo> cities;

    /**
     * The bundle keys here must match the ones read back where the arguments are unpacked. If the
     * arguments are missing there, the receiver is never created and fragmentManager.popBackStack() is called
     * instead.
     */
    public static Fragment newInstance(int loadFrom, UserInfo userInfo) {
        UserEditProfileFragment fragment = new UserEditProfileFragment();
        Bundle args = new Bundle();
        args.putInt("LOADED_FROM", loadFrom);
        args.putParcelable("USER_INFO", userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file path outlives this process, which may end while the camera is open.
        if (savedInstanceState != null)
            imagePath = savedInstanceState.getString("IMAGE_PATH");
        Bundle args = getArguments();
        if (args != null) {
            loadedFrom = args.getInt("LOADED_FROM");
            userInfo = args.getParcelable("USER_INFO");
            if (infoReceiver == null) {
                infoReceiver = new LocalBroadcastReceiver();
            }
            // The receiver stays registered on the activity's context from here until onDestroy. A
            // PASS_INFO broadcast during that span writes straight into the bound fields.
            LocalBroadcastManager.getInstance(activity).registerReceiver(infoReceiver,
                    new IntentFilter("PASS_INFO"));
        }
        else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field because snackbars, the keyboard helper and the permission snackbar all
        // need a view to attach to.
        rootView = inflater.inflate(R.layout.fragment_user_edit_profile, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be bound before populateForm runs, because it writes into them.
        bindViews(view);
        populateForm();
    }

    private void bindViews(View view) {

        userNamePasswordCard = view.findViewById(R.id.user_name_password_card_view);
        altMobileNoRootLayout = view.findViewById(R.id.alt_mobile_no_root_layout);
        honorificCard = view.findViewById(R.id.honorific_card_view);
        addressCard = view.findViewById(R.id.address_card_view);

        titleLabel = (TextView)view.findViewById(R.id.user_edit_profile_label);

        emailInput = (TextInputEditText)view.findViewById(R.id.et_user_email);
        emailLayout = (TextInputLayout)view.findViewById(R.id.ti_user_email);

        userNameInput = (TextInputEditText)view.findViewById(R.id.et_user_name);
        userNameLayout = (TextInputLayout)view.findViewById(R.id.ti_user_name);

        passwordInput = (TextInputEditText)view.findViewById(R.id.et_password);
        passwordLayout = (TextInputLayout)view.findViewById(R.id.ti_password);

        honorificInput = (TextInputEditText)view.findViewById(R.id.et_honorific);
        honorificLayout = (TextInputLayout)view.findViewById(R.id.ti_honorific);

        firstNameInput = (TextInputEditText)view.findViewById(R.id.et_first_name);
        firstNameLayout = (TextInputLayout)view.findViewById(R.id.ti_first_name);

        lastNameInput = (TextInputEditText)view.findViewById(R.id.et_last_name);
        lastNameLayout = (TextInputLayout)view.findViewById(R.id.ti_last_name);

        mobileNoInput = (TextInputEditText)view.findViewById(R.id.et_user_mobile_no);
        mobileNoLayout = (TextInputLayout)view.findViewById(R.id.ti_user_mobile_no);

        altMobileNoInput = (TextInputEditText)view.findViewById(R.id.et_user_alt_mobile_no);
        altMobileNoLayout = (TextInputLayout)view.findViewById(R.id.ti_user_alt_mobile_no);

        phoneNoInput = (TextInputEditText)view.findViewById(R.id.et_user_phone_no);
        phoneNoLayout = (TextInputLayout)view.findViewById(R.id.ti_user_phone_no);

        addressInput = (TextInputEditText)view.findViewById(R.id.et_user_address);
        addressLayout = (TextInputLayout)view.findViewById(R.id.ti_user_address);

        timeZoneInput = (TextInputEditText)view.findViewById(R.id.et_user_time_zone);
        timeZoneLayout = (TextInputLayout)view.findViewById(R.id.ti_user_time_zone);

        countryInput = (TextInputEditText)view.findViewById(R.id.et_user_country);
        countryLayout = (TextInputLayout)view.findViewById(R.id.ti_user_country);

        stateInput = (TextInputEditText)view.findViewById(R.id.et_user_state);
        stateLayout = (TextInputLayout)view.findViewById(R.id.ti_user_state);

        cityInput = (TextInputEditText)view.findViewById(R.id.et_user_city);
        cityLayout = (TextInputLayout)view.findViewById(R.id.ti_user_city);

        backArrow = (ImageView)view.findViewById(R.id.user_edit_profile_back_arrow);
        saveButton = (TextView)view.findViewById(R.id.user_edit_save_btn);

        editPhotoLabel = (TextView)view.findViewById(R.id.tv_edit_photo);
        profileImage = (CircleImageView)view.findViewById(R.id.edit_image);

        // TYPE_NULL keeps the soft keyboard off these fields. They are filled only by the pickers
        // opened in onTouch, by the receiver, or by populateForm.
        honorificInput.setInputType(InputType.TYPE_NULL);
        timeZoneInput.setInputType(InputType.TYPE_NULL);
        countryInput.setInputType(InputType.TYPE_NULL);
        // A tag of 0 means no country or state has been chosen yet. onTouch casts these tags to
        // int and requires them to be above 0 before loading states or cities, so they must hold
        // an Integer from the start.
        countryInput.setTag(0);
        stateInput.setInputType(InputType.TYPE_NULL);
        stateInput.setTag(0);
        cityInput.setInputType(InputType.TYPE_NULL);

        // Every input gets the same touch listener. On release it clears the field's error and,
        // for the picker fields, opens the matching chooser.
        emailInput.setOnTouchListener(this);
        mobileNoInput.setOnTouchListener(this);
        altMobileNoInput.setOnTouchListener(this);
        phoneNoInput.setOnTouchListener(this);
        userNameInput.setOnTouchListener(this);
        passwordInput.setOnTouchListener(this);
        honorificInput.setOnTouchListener(this);
        addressInput.setOnTouchListener(this);
        firstNameInput.setOnTouchListener(this);
        lastNameInput.setOnTouchListener(this);
        timeZoneInput.setOnTouchListener(this);
        countryInput.setOnTouchListener(this);
        stateInput.setOnTouchListener(this);
        cityInput.setOnTouchListener(this);

        // The profile image and its "edit photo" label lead into the same photo flow.
        backArrow.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        editPhotoLabel.setOnClickListener(this);
    }

    /**
     * Any mode other than 51, 24 or 2 matches no case. The cards then keep the layout's default
     * visibility, the title keeps its layout text and the fields stay empty.
     */
    private void populateForm() {

        switch (loadedFrom) {
            // Shows all four cards with empty fields under a literal "Create Profile" title;
            // userInfo is not read here.
            case 51:

                userNamePasswordCard.setVisibility(View.VISIBLE);
                altMobileNoRootLayout.setVisibility(View.VISIBLE);
                honorificCard.setVisibility(View.VISIBLE);
                addressCard.setVisibility(View.VISIBLE);

                titleLabel.setText("Create Profile");
                break;
            // Hides the user-name/password, alternate-mobile, honorific and address cards. Only
            // the fields still visible are filled, with the zone, country, state and city ids
            // stored in their tags.
            case 24:


                userNamePasswordCard.setVisibility(View.GONE);
                altMobileNoRootLayout.setVisibility(View.GONE);
                honorificCard.setVisibility(View.GONE);
                addressCard.setVisibility(View.GONE);

                // Without a user, the visible fields stay empty, and the title is still set to the
                // edit text.
                if ( userInfo != null ) {
                    emailInput.setText(userInfo.getEmail());
                    mobileNoInput.setText(userInfo.getMobileNo());
                    timeZoneInput.setText(userInfo.getUserZone());
                    timeZoneInput.setTag(userInfo.getUserZoneId());
                    countryInput.setText(userInfo.getCountry());
                    countryInput.setTag(userInfo.getCountryId());
                    stateInput.setText(userInfo.getState());
                    stateInput.setTag(userInfo.getStateId());
                    cityInput.setText(userInfo.getCity());
                    cityInput.setTag(userInfo.getCityId());
                }
                titleLabel.setText(getString(R.string.edit_profile));
                break;
            // Fills every field, including the stored password, and shows all four cards under the
            // edit title.
            case 2:

                if ( userInfo != null ) {
                    userNameInput.setText(userInfo.getUser());
                    passwordInput.setText(userInfo.getPassword());
                    emailInput.setText(userInfo.getEmail());
                    mobileNoInput.setText(userInfo.getMobileNo());
                    altMobileNoInput.setText(userInfo.getAlternateMobileNo());
                    phoneNoInput.setText(userInfo.getPhoneNo());
                    honorificInput.setText(userInfo.getHonorific());
                    firstNameInput.setText(userInfo.getFirstName());
                    lastNameInput.setText(userInfo.getLastName());
                    addressInput.setText(userInfo.getAddress());
                    timeZoneInput.setText(userInfo.getUserZone());
                    timeZoneInput.setTag(userInfo.getUserZoneId());
                    countryInput.setText(userInfo.getCountry());
                    countryInput.setTag(userInfo.getCountryId());
                    stateInput.setText(userInfo.getState());
                    stateInput.setTag(userInfo.getStateId());
                    cityInput.setText(userInfo.getCity());
                    cityInput.setTag(userInfo.getCityId());
                }

                titleLabel.setText(getString(R.string.edit_profile));

                userNamePasswordCard.setVisibility(View.VISIBLE);
                altMobileNoRootLayout.setVisibility(View.VISIBLE);
                honorificCard.setVisibility(View.VISIBLE);
                addressCard.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Shared by onClick and by the listeners of the rationale dialog, the settings snackbar and
     * the no-gallery dialog. A tap in any of them within a second of another guarded tap is
     * dropped. The field starts at 0, and since elapsedRealtime counts from boot, the first tap
     * passes.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {

        // Example: taps at 5000 ms and 5600 ms differ by 600, which is under 1000, so the second
        // tap returns here without moving lastClickTime. A third tap at 6100 ms is 1100 ms after
        // the first and passes.
        if ( SystemClock.elapsedRealtime() - lastClickTime < 1000 )
            return;

        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.user_edit_profile_back_arrow:
                fragmentManager.popBackStack();
                break;
            case R.id.user_edit_save_btn:
                // Index 0 holds the Boolean error flag and index 1 the JSONObject. The save goes
                // ahead only when no check failed.
                Object[] result = validateAndBuildJson();
                if ( !((boolean)result[0]) )
                    saveProfile((JSONObject) result[1]);
                break;
            // If either permission is missing, checkCameraPermissions requests it and returns
            // false. The dialog then opens from onRequestPermissionsResult instead.
            case R.id.tv_edit_photo:
                if ( checkCameraPermissions() )
                    showImageSourceDialog();
                break;
            case R.id.edit_image:
                if ( checkCameraPermissions() )
                    showImageSourceDialog();
                break;
        }
    }

    /**
     * Collects whichever of CAMERA and WRITE_EXTERNAL_STORAGE is not yet granted, asks for just
     * those in one request, and returns true only when nothing had to be asked.
     */
    private boolean checkCameraPermissions() {

        List<String> permissionsNeeded = new ArrayList<>();

        int cameraResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if ( cameraResult != PackageManager.PERMISSION_GRANTED ) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        int externalPermissionResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ( externalPermissionResult != PackageManager.PERMISSION_GRANTED ) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Example: with only CAMERA missing, a one-element array goes out under code 3 and false
        // is returned. With both granted, nothing is requested and true lets the caller open the
        // dialog at once.
        if ( !permissionsNeeded.isEmpty() ) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), permissionRequest);
            return false;
        }

        return true;
    }

    /**
     * Opens the image dialog once both permissions hold. Otherwise it either explains and asks
     * again, or points the user to the app's system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if ( requestCode == permissionRequest ) {

            // Both entries start as granted, so a permission left out of the request because it
            // was already held still passes. The loop below overwrites the entries that were
            // actually requested.
            Map<String, Integer> permissionMap = new HashMap<>();
            permissionMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // Android delivers empty result arrays when the request is interrupted, and in that
            // case nothing happens.
            if ( grantResults.length > 0 ) {

                // permissions and grantResults are parallel arrays, so index i pairs a permission
                // with its result.
                for (int i = 0; i < permissions.length; i++) {
                    permissionMap.put(permissions[i], grantResults[i]);
                }

                if ( permissionMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        permissionMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {

                    showImageSourceDialog();
                }
                else {

                    // Android returns true here after a plain denial and false once the user has
                    // chosen not to be asked again. The first case therefore explains and asks
                    // again, and the second sends the user to settings.
                    if ( ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {

                        // Both dialog buttons share this listener, so only BUTTON_POSITIVE runs
                        // the check again, which issues a fresh request.
                        showConfirmDialog(getString(R.string.camera_gallery_permission_required), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                    return;
                                lastClickTime = SystemClock.elapsedRealtime();

                                if ( which == DialogInterface.BUTTON_POSITIVE ) {
                                    //the code here defines what should happen when the user clicks "ok"
                                    checkCameraPermissions();
                                }
                            }
                        });
                    }
                    else {

                        // LENGTH_INDEFINITE keeps the message on screen until its Enable action is
                        // used, because the system will not ask again by itself.
                        Snackbar.make(rootView, getString(R.string.camera_gallery_permission_required), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.enable), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if ( SystemClock.elapsedRealtime() - lastClickTime < 1000 )
                                    return;
                                lastClickTime = SystemClock.elapsedRealtime();

                                // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:" URI
                                // naming the app, which opens this app's details page.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
                    }
                }
            }

        }

        // Called for every request code, so results for other requests still reach the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Offers two choices, taking a photo or picking one from the gallery. Each choice is launched
     * with startActivityForResult under its own request code.
     */
    private void showImageSourceDialog() {

        final CharSequence[] items = {getResources().getString(R.string.take_photo), getResources().getString(R.string.choose_from_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.add_image));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The chosen row is matched by its text against the same string resources, so the
                // two labels must differ.
                if (items[item].equals(getResources().getString(R.string.take_photo))) {

                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The folder sits at the root of shared external storage and takes its name
                    // from a string resource. mkdirs returns false when the folder already exists,
                    // and that result is ignored.
                    final File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.folder_name));
                    folder.mkdirs();
                    // A random UUID gives each capture its own file, so earlier photos are never
                    // overwritten.
                    final File imageFile = new File(folder, UUID.randomUUID().toString() + ".jpg");

                    // Stored before launch because onActivityResult reads the photo back from this
                    // path rather than from the result intent. onSaveInstanceState keeps the path
                    // across a process restart.
                    imagePath = imageFile.getPath();
                    Uri uriForFile = Uri.fromFile(imageFile);
                    if ( Build.VERSION.SDK_INT < 24 ) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                    }
                    else {
                        File tempFile = new File(uriForFile.getPath());
                        // The authority must match a FileProvider declared as the package name
                        // plus ".provider", with paths that cover this folder. Otherwise
                        // getUriForFile throws IllegalArgumentException.
                        uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                    }

                    // Grants read access on the output URI to the app that handles the intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // When no camera app resolves, nothing launches and no message appears, while
                    // imagePath already holds the new file's path.
                    if (intent.resolveActivity(activity.getPackageManager()) != null)
                        startActivityForResult(intent, imageCaptureRequest);

                } else if (items[item].equals(getResources().getString(R.string.choose_from_gallery))) {
                    // ACTION_PICK on the external images collection returns a content URI for the
                    // chosen image. The chooser lets the user pick among gallery apps.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // When no app can handle the pick, an OK dialog explains this instead of
                    // launching anything.
                    if (intent.resolveActivity(activity.getPackageManager()) != null)
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequest);
                    else
                        showOkDialog(getString(R.string.galley_app_not_present), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // This listener only refreshes lastClickTime, and the positive
                                // button closes the dialog by itself.
                                if ( SystemClock.elapsedRealtime() - lastClickTime < 1000 )
                                    return;
                                lastClickTime = SystemClock.elapsedRealtime();
                            }
                        });
                }
            }
        });
        builder.show();
    }

    /**
     * Path of the last captured or picked image. It stays null until either happens or until a
     * saved value is restored in onCreate.
     */
    private String imagePath;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pending capture path so the camera result can still be matched to its file
        // after the fragment is recreated.
        outState.putString("IMAGE_PATH", imagePath);
    }

    /**
     * Turns a camera or gallery result into a file path and previews it. A result code other than
     * RESULT_OK shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case imageCaptureRequest:
                // For the camera, the image is at the path chosen before launch, so the result
                // intent is not read.
                if (resultCode == Activity.RESULT_OK && !imagePath.equals("")) {
                    if (TextUtils.isEmpty(imagePath)) {
                        GlobalApp.getInstance().showSnackbar(rootView, getResources().getString(R.string.image_cancel), Snackbar.LENGTH_LONG, "", null);
                    }
                    showImagePreview(imagePath);
                } else
                    GlobalApp.getInstance().showToast(getResources().getString(R.string.image_cancel), activity);
                break;

            // For the gallery, the returned URI has to be resolved to a file path before
            // BitmapFactory can decode it.
            case pickImageRequest:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The DATA column of the media store holds the file path behind the
                        // content URI.
                        Uri selectedImage = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        if (selectedImage != null)
                        {
                            Cursor c = activity.getContentResolver().query(selectedImage, filePath, null, null, null);
                            if (c != null) {
                                try {
                                    // Reads the first row's DATA column into imagePath, replacing
                                    // any camera path. The finally block closes the cursor even if
                                    // the read throws.
                                    c.moveToFirst();
                                    int columnIndex = c.getColumnIndex(filePath[0]);
                                    imagePath = c.getString(columnIndex);
                                } finally {
                                    c.close();
                                }
                                // An empty or null path skips the preview without any message.
                                if (imagePath != null && !imagePath.equals("")) {
                                    if (TextUtils.isEmpty(imagePath)) {
                                        GlobalApp.getInstance().showSnackbar(rootView, getResources().getString(R.string.image_cancel), Snackbar.LENGTH_LONG, "", null);
                                    }
                                    showImagePreview(imagePath);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in this block, such as a null result intent, is printed and
                        // the pick is dropped without telling the user.
                        e.printStackTrace();
                    }
                } else
                    GlobalApp.getInstance().showToast(getResources().getString(R.string.image_cancel), activity);
                break;
        }
    }

    /**
     * Decodes the file at about 1/100 of its smaller side's scale, so a full camera photo is not
     * loaded at full size into the small image view.
     */
    private void showImagePreview(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight. It allocates
        // no pixels and returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // Example: a 4000x3000 photo gives min(40, 30) = 30, which BitmapFactory rounds down to
        // the power of two 16, giving a bitmap of about 250x187. An image under 100 px on a side
        // gives 0, which the decoder treats as 1.
        int sampleSize = Math.min(imageWidth / 100, imageHeight / 100);

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        // If the file cannot be decoded, its bounds come back as -1, the sample size works out to
        // 0 and bmp is null, and that null is what reaches setImageBitmap.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);


        profileImage.setImageBitmap(bmp);

    }

    /**
     * Marks each failed check on the field's layout, or with a snackbar for a malformed email, and
     * collects every passing value under its server key. A failed check sets the flag but does not
     * stop later checks, so one tap flags every empty required field at once.
     */
    private Object[] validateAndBuildJson() {

        boolean error = false;

        JSONObject jsonObject = new JSONObject();

        // Values are trimmed, so a field holding only spaces counts as empty.
        final String email = emailInput.getText().toString().trim();
        final String userName = userNameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String honorific = honorificInput.getText().toString().trim();
        final String firstName = firstNameInput.getText().toString().trim();
        final String lastName = lastNameInput.getText().toString().trim();
        final String mobileNo = mobileNoInput.getText().toString().trim();
        final String altMobileNo = altMobileNoInput.getText().toString().trim();
        final String phoneNo = phoneNoInput.getText().toString().trim();
        final String address = addressInput.getText().toString().trim();
        final String timeZone = timeZoneInput.getText().toString().trim();
        final String country = countryInput.getText().toString().trim();
        final String state = stateInput.getText().toString().trim();
        final String city = cityInput.getText().toString().trim();

        // The full form (51, 2) checks every field; otherwise only email, mobile, zone and city.
        // Any exception stops the validation and returns what was collected so far.
        try {

            //<editor-fold desc="Email Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                // Email is required in both branches and must match Patterns.EMAIL_ADDRESS. A
                // malformed address shows a snackbar rather than a field error, and its key is
                // left out.
                if ( !TextUtils.isEmpty(email) ) {
                    if ( Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches() )
                        jsonObject.put("email", email);
                    else {
                        GlobalApp.getInstance().showSnackbar(rootView, getResources().getString(R.string.user_valid_email), Snackbar.LENGTH_LONG, "", null);
                        error = true;
                    }
                }
                else {
                    error = true;
                    emailLayout.setError(getResources().getString(R.string.email_empty_error));
                }
            }
            else {
                if ( !TextUtils.isEmpty(email) ) {
                    if ( Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches() )
                        jsonObject.put("email", email);
                    else {
                        GlobalApp.getInstance().showSnackbar(rootView, getResources().getString(R.string.user_valid_email), Snackbar.LENGTH_LONG, "", null);
                        error = true;
                    }
                }
                else {
                    error = true;
                    emailLayout.setError(getResources().getString(R.string.email_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="User Name Valid">
            if ( loadedFrom == 51 || loadedFrom == 2 ) {
                // Keys such as "username", "alertmobileno" and "zoneId" are sent exactly as
                // spelled here.
                if (!TextUtils.isEmpty(userName))
                    jsonObject.put("username", userName);
                else {
                    error = true;
                    userNameLayout.setError(getResources().getString(R.string.user_name_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="Password Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                if (!TextUtils.isEmpty(password))
                    jsonObject.put("password", password);
                else {
                    error = true;
                    passwordLayout.setError(getResources().getString(R.string.password_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="Honorific Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                if (!TextUtils.isEmpty(honorific))
                    jsonObject.put("honorific", honorific);
                else {
                    error = true;
                    honorificLayout.setError(getResources().getString(R.string.honorific_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="First Name Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                if (!TextUtils.isEmpty(firstName))
                    jsonObject.put("firstname", firstName);
                else {
                    error = true;
                    firstNameLayout.setError(getResources().getString(R.string.first_name_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="Last Name Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                if (!TextUtils.isEmpty(lastName))
                    jsonObject.put("lastname", lastName);
                else {
                    error = true;
                    lastNameLayout.setError(getResources().getString(R.string.last_name_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="Mobile Valid">
            if (!TextUtils.isEmpty(mobileNo))
                jsonObject.put("mobileno", mobileNo);
            else {
                // The mobile number is required in every mode, like the email.
                error = true;
                mobileNoLayout.setError(getResources().getString(R.string.mobile_empty_error));
            }
            //</editor-fold>

            //<editor-fold desc="Alt Mobile Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                if (!TextUtils.isEmpty(altMobileNo))
                    jsonObject.put("alertmobileno", altMobileNo);
                else {
                    error = true;
                    altMobileNoLayout.setError(getResources().getString(R.string.alt_mobile_no_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="Phone Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                if (!TextUtils.isEmpty(phoneNo))
                    jsonObject.put("phoneno", phoneNo);
                else {
                    error = true;
                    phoneNoLayout.setError(getResources().getString(R.string.phone_no_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="Address Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                if (!TextUtils.isEmpty(address))
                    jsonObject.put("address", address);
                else {
                    error = true;
                    addressLayout.setError(getResources().getString(R.string.address_empty_error));
                }
            }
            //</editor-fold>

            //<editor-fold desc="Zone Id Valid">
            if (!TextUtils.isEmpty(timeZone))
                jsonObject.put("zoneId", timeZoneInput.getTag());
            else {
                // The check reads the zone's text but sends its tag, which holds the id set by
                // populateForm or by the receiver's case 4. Text and tag stay in step only because
                // both are always set together.
                error = true;
                timeZoneLayout.setError(getResources().getString(R.string.zone_empty_error));
            }
            //</editor-fold>

            //<editor-fold desc="City Id Valid">
            if (!TextUtils.isEmpty(country)) {
                // Checked top down, so only the first empty level among country, state and city
                // gets an error. Only the city id is sent; the country and state ids are not.
                if (!TextUtils.isEmpty(state)) {
                    if (!TextUtils.isEmpty(city))
                        jsonObject.put("cityId", cityInput.getTag());
                    else {
                        error = true;
                        cityLayout.setError(getResources().getString(R.string.city_empty_error));
                    }
                }
                else {
                    error = true;
                    stateLayout.setError(getResources().getString(R.string.choose_state_label_error));
                }
            }
            else {
                error = true;
                countryLayout.setError(getResources().getString(R.string.choose_country_label_error));
            }
            //</editor-fold>

            //<editor-fold desc="User ID Valid">
            if ( loadedFrom == 51 || loadedFrom == 2) {
                // In modes 51 and 2, a null user sends Id -1, and a user whose getCreatedBy is
                // non-zero sends its user id. A user with getCreatedBy 0 sends no Id, and mode 24
                // never sends one.
                if ( userInfo != null) {
                    if (userInfo.getCreatedBy() != 0)
                        jsonObject.put("Id", userInfo.getUserId());
                }
                else
                    jsonObject.put("Id", -1);
            }
            //</editor-fold>
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return new Object[] {error, jsonObject};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because the receiver exists only when onCreate found arguments.
        if (infoReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(infoReceiver);
        }
    }


    /**
     * Sends the built JSON with the current user's access token. On success it notifies the host
     * and leaves the screen; on failure it reports by result code.
     */
    private void saveProfile(final JSONObject jsonObject) {

        // Offline, no request is made and the retry snackbar at the end is shown instead.
        if (GlobalApp.getInstance().isNetworkAvailable() ) {

            showProgress(getResources().getString(R.string.please_wait));

            ApiClient apiClient = new ApiClient(activity);
            // The mode travels with the request and also decides, below, where in params the
            // result code sits.
            apiClient.saveUserProfile(loadedFrom, GlobalApp.getInstance().getCurrentUser().getAccessToken(), jsonObject, new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... params) {

                    try {

                        // Progress is hidden before any cast, so a malformed response that throws
                        // below still clears it.
                        hideProgress();

                        // For mode 24 the code and message are read from params[5] and params[6];
                        // every other mode uses params[0] and params[1].
                        if ( loadedFrom == 24 ) {

                            int resultCode = (int) params[5];
                            String message = (String)params[6];

                            if ( resultCode == 1 ) {

                                GlobalApp.getInstance().showSnackbar(rootView, getResources().getString(R.string.profile_updated_success), Snackbar.LENGTH_LONG, "", null);
                                // The host is told through activityListener with code 1 and true
                                // before the keyboard is hidden and the back stack popped.
                                activityListener.onResponse(1, true);
                                GlobalApp.getInstance().hideKeyboard(rootView, 0);
                                fragmentManager.popBackStack();

                            }
                            else if ( resultCode == -4 ) {

                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

                                Bundle bundle = new Bundle();
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                // For -4, the current user is cleared and SplashActivity opens
                                // with LOAD_FRAGMENT_FROM_INT set to 2 before this activity
                                // finishes. All three lookups below repeat the same steps for -4.
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();

                            }
                            else
                                GlobalApp.getInstance().showSnackbar(rootView, message,  Snackbar.LENGTH_SHORT, "", null);
                        }
                        else {

                            int resultCode = (int)params[0];
                            String message = (String)params[1];

                            if ( resultCode == 1 ) {

                                GlobalApp.getInstance().showSnackbar(rootView, getResources().getString(R.string.profile_updated_success), Snackbar.LENGTH_LONG, "", null);
                                activityListener.onResponse(1, true);
                                GlobalApp.getInstance().hideKeyboard(rootView, 0);
                                fragmentManager.popBackStack();

                            }
                            else if ( resultCode == -2 ) {

                                // -2 and -3 are handled only outside mode 24, with the strings
                                // named for an existing user and for an exceeded user count. Any
                                // other code shows the server's own message.
                                GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.user_already_exists_service_error), Snackbar.LENGTH_LONG, "", null);

                            }
                            else if ( resultCode == -3 ) {

                                GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.user_count_exceed_service_error), Snackbar.LENGTH_LONG, "", null);

                            }
                            else if ( resultCode == -4 ) {

                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

                                Bundle bundle = new Bundle();
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();

                            }
                            else
                                GlobalApp.getInstance().showSnackbar(rootView, message,  Snackbar.LENGTH_SHORT, "", null);

                        }

                    }
                    catch (Exception e) {
                        // An exception while handling the response, such as a failed cast of
                        // params, is printed and nothing else is shown.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Exception e) {

                    hideProgress();

                    String error;
                    // An IOException is reported as no connection, and any other error as a
                    // generic failure.
                    boolean isNoConnectionError = e instanceof IOException ? true : false;
                    if ( isNoConnectionError ) {
                        error = getResources().getString(R.string.no_connection_error);
                    }
                    else {
                        error = getResources().getString(R.string.something_error);
                    }

                    GlobalApp.getInstance().showSnackbar(rootView, error,  Snackbar.LENGTH_SHORT, "", null);
                }
            });
        }
        else {
            // The retry resends the same jsonObject built when save was tapped, so edits made
            // since then are not included.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),  Snackbar.LENGTH_INDEFINITE, getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApp.getInstance().dismissSnackbar();
                    saveProfile(jsonObject);
                }
            });
        }

    }

    /**
     * Shows the dialog only while ForegroundTracker reports a visible activity. Otherwise the call
     * does nothing and the listener never runs.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {

        if ( ForegroundTracker.isAnyActivityVisible() ) {

            new AlertDialog.Builder(activity).
                    setMessage(message).
                    setPositiveButton("OK", listener).
                    setNegativeButton("Cancel", listener).
                    create().show();

        }
    }

    /**
     * Same foreground condition as showConfirmDialog, with a single OK button.
     */
    private void showOkDialog(String message, DialogInterface.OnClickListener listener) {

        if ( ForegroundTracker.isAnyActivityVisible() ) {

            new AlertDialog.Builder(activity).
                    setMessage(message).
                    setPositiveButton("OK", listener).
                    create().show();

        }
    }

    /**
     * Always answers false for this fragment.
     */
    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Clears a field's error when the touch is released and, for the five picker fields, opens the
     * matching chooser.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Only ACTION_UP acts. A gesture that a scrolling parent takes over ends in ACTION_CANCEL,
        // so it opens no picker.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                switch (view.getId()) {
                    // The honorific comes from a fixed three-item list, not from the network.
                    case R.id.et_honorific:
                        honorificLayout.setError("");
                        showHonorificDialog();
                        break;
                    case R.id.et_user_time_zone:
                        timeZoneLayout.setError("");
                        // Zones come from GlobalApp.timeZones, with no network call. The field is
                        // written only by the receiver's case 4.
                        ZoneDialogFragment zoneDialogFragment = ZoneDialogFragment.newInstance(GlobalApp.getInstance().timeZones);
                        zoneDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
                        zoneDialogFragment.show(getFragmentManager(), "");
                        break;
                    // A new country makes the rest of the chain stale, so the state text is
                    // cleared and its tag reset to 0, and the city text is cleared before the list
                    // loads. The city tag keeps its old value.
                    case R.id.et_user_country:
                        countryLayout.setError("");
                        stateLayout.setError("");
                        stateInput.setText("");
                        stateInput.setTag(0);
                        cityInput.setText("");
                        loadCountries();
                        break;
                    case R.id.et_user_state:
                        countryLayout.setError("");
                        stateLayout.setError("");
                        cityInput.setText("");
                        // States need a country id above 0 in the tag. The tag is cast to int, so
                        // it must hold an Integer.
                        if ( countryInput.getTag() != null && (int)countryInput.getTag() > 0)
                            loadStates();
                        else
                            countryLayout.setError(getResources().getString(R.string.choose_country_label_error));
                        break;
                    case R.id.et_user_city:
                        cityLayout.setError("");
                        // Cities need both ids above 0. Otherwise the error goes to the first
                        // missing level, country before state.
                        if ( countryInput.getTag() != null && stateInput.getTag() != null
                                && (int)countryInput.getTag() > 0 && (int)stateInput.getTag() > 0 )
                            loadCities();
                        else
                            if ( countryInput.getTag() == null || (int)countryInput.getTag() == 0)
                                countryLayout.setError(getResources().getString(R.string.choose_country_label_error));
                            else
                                stateLayout.setError(getResources().getString(R.string.choose_state_label_error));
                        break;
                    // The plain text fields only have their errors cleared here.
                    case R.id.et_user_email:
                        emailLayout.setError("");
                        break;
                    case R.id.et_user_name:
                        userNameLayout.setError("");
                        break;
                    case R.id.et_password:
                        passwordLayout.setError("");
                        break;
                    case R.id.et_first_name:
                        firstNameLayout.setError("");
                        break;
                    case R.id.et_last_name:
                        lastNameLayout.setError("");
                        break;
                    case R.id.et_user_mobile_no:
                        mobileNoLayout.setError("");
                        break;
                    case R.id.et_user_alt_mobile_no:
                        altMobileNoLayout.setError("");
                        break;
                    case R.id.et_user_phone_no:
                        phoneNoLayout.setError("");
                        break;
                    case R.id.et_user_address:
                        addressLayout.setError("");
                        break;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the EditText still handles the touch as
        // usual.
        return false;
    }

    /**
     * Fetches the country list with the user's token and shows it in CountryDialogFragment.
     * loadStates and loadCities follow the same shape, adding their parent ids.
     */
    private void loadCountries() {

        if (GlobalApp.getInstance().isNetworkAvailable() ) {

            showProgress(getResources().getString(R.string.please_wait));

            ApiClient apiClient = new ApiClient(activity);
            // The response callbacks act only while isAdded() is true.
            apiClient.getCountries(GlobalApp.getInstance().getCurrentUser().getAccessToken(), new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... params) {

                    // The response is handled only while isAdded() returns true. Otherwise it is
                    // dropped, and the progress is not hidden here.
                    if ( isAdded() ) {

                        hideProgress();

                        try {

                            int resultCode = (int) params[0];
                            String message = (String) params[1];
                            // If an element is missing or of the wrong type, the line throws into
                            // the catch below, which shows a generic toast.
                            countries = (ArrayList<CountryInfo>) params[2];

                            if ( resultCode == 1 ) {

                                // A successful but empty list shows nothing.
                                if ( countries != null && countries.size() > 0 ) {
                                    CountryDialogFragment countryDialogFragment = CountryDialogFragment.newInstance(countries);
                                    countryDialogFragment.show(getFragmentManager(), "");
                                }

                            }
                            else if ( resultCode == -4 ) {

                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

                                Bundle bundle = new Bundle();
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();

                            }
                            else
                                GlobalApp.getInstance().showToast(message, activity);

                        }
                        catch (Exception e) {
                            // Any exception from reading params ends up here as the generic error
                            // toast.
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                    // Same isAdded guard as onResponse, so an error arriving after detach is
                    // dropped.
                    if ( isAdded() ) {
                        hideProgress();

                        String error;
                        boolean isNoConnectionError = e instanceof IOException ? true : false;
                        if (isNoConnectionError) {
                            error = getResources().getString(R.string.no_connection_error);
                        } else {
                            error = getResources().getString(R.string.something_error);
                        }

                        GlobalApp.getInstance().showSnackbar(rootView, error, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        }
        else {
            // The retry dismisses the snackbar and calls loadCountries again, which checks the
            // network afresh.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),  Snackbar.LENGTH_INDEFINITE, "Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadCountries();
                }
            });
        }

    }

    /**
     * Fetches the states of the country whose id is in countryInput's tag and shows them in
     * StateDialogFragment. The result codes are handled as in loadCountries.
     */
    private void loadStates() {

        if (GlobalApp.getInstance().isNetworkAvailable() ) {

            showProgress(getResources().getString(R.string.please_wait));

            ApiClient apiClient = new ApiClient(activity);
            // The country id is read from the tag when the request starts, so it is whatever the
            // receiver or populateForm last set.
            apiClient.getStates(GlobalApp.getInstance().getCurrentUser().getAccessToken(), (int) countryInput.getTag(), new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... params) {

                    if ( isAdded() ) {

                        hideProgress();

                        try {

                            int resultCode = (int) params[0];
                            String message = (String) params[1];
                            // Overwritten on every response, the same way as countries.
                            states = (ArrayList<StateInfo>) params[2];

                            if ( resultCode == 1 ) {

                                if ( states != null && states.size() > 0 ) {
                                    // As with countries, an empty successful list opens no dialog.
                                    StateDialogFragment stateDialogFragment = StateDialogFragment.newInstance(states);
                                    stateDialogFragment.show(getFragmentManager(), "");
                                }

                            }
                            else if ( resultCode == -4 ) {

                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

                                Bundle bundle = new Bundle();
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();

                            }
                            else
                                GlobalApp.getInstance().showToast(message, activity);

                        }
                        catch (Exception e) {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                    if (isAdded()) {
                        hideProgress();

                        String error;
                        boolean isNoConnectionError = e instanceof IOException ? true : false;
                        if (isNoConnectionError) {
                            error = getResources().getString(R.string.no_connection_error);
                        } else {
                            error = getResources().getString(R.string.something_error);
                        }

                        GlobalApp.getInstance().showSnackbar(rootView, error, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        }
        else {
            // The retry calls loadStates again, which re-reads the country tag at that moment.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),  Snackbar.LENGTH_INDEFINITE, "Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadStates();
                }
            });
        }

    }

    /**
     * Fetches the cities for the country and state ids held in the two tags and shows them in
     * CityDialogFragment.
     */
    private void loadCities() {

        if (GlobalApp.getInstance().isNetworkAvailable() ) {

            showProgress(getResources().getString(R.string.please_wait));

            ApiClient apiClient = new ApiClient(activity);
            // Both ids are read from the tags when the request starts.
            apiClient.getCities(GlobalApp.getInstance().getCurrentUser().getAccessToken(), (int)countryInput.getTag(), (int)stateInput.getTag(), new ResponseListener() {
                @Override
                public void onResponse(int requestCode, Object... params) {

                    if ( isAdded() ) {

                        hideProgress();

                        try {

                            int resultCode = (int) params[0];
                            String message = (String) params[1];
                            cities = (ArrayList<CityInfo>) params[2];

                            if ( resultCode == 1 ) {

                                // Unlike countries and states, an empty city list on success shows
                                // a toast.
                                if ( cities != null && cities.size() > 0 ) {
                                    CityDialogFragment cityDialogFragment = CityDialogFragment.newInstance(cities);
                                    cityDialogFragment.show(getFragmentManager(), "");
                                }
                                else
                                    GlobalApp.getInstance().showToast("There is no city in the seleceted state", activity);

                            }
                            else if ( resultCode == -4 ) {

                                GlobalApp.getInstance().showToast(getResources().getString(R.string.session_invalid_error), activity);

                                Bundle bundle = new Bundle();
                                bundle.putInt("LOAD_FRAGMENT_FROM_INT", 2);
                                GlobalApp.getInstance().setCurrentUser(null);
                                openActivity(SplashActivity.class, bundle, true);
                                activity.finish();

                            }
                            else
                                GlobalApp.getInstance().showToast(message, activity);

                        }
                        catch (Exception e) {
                            GlobalApp.getInstance().showToast(getResources().getString(R.string.something_error), activity);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                    if (isAdded()) {

                        hideProgress();

                        String error;
                        boolean isNoConnectionError = e instanceof IOException ? true : false;
                        if (isNoConnectionError) {
                            error = getResources().getString(R.string.no_connection_error);
                        } else {
                            error = getResources().getString(R.string.something_error);
                        }

                        GlobalApp.getInstance().showSnackbar(rootView, error, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        }
        else {
            // The retry calls loadCities again, which re-reads both tags.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error),  Snackbar.LENGTH_INDEFINITE, "Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadCities();
                }
            });
        }

    }

    /**
     * Offers three honorifics from string resources and pre-selects the one matching the field's
     * current text.
     */
    private void showHonorificDialog() {

        final String[] items = {
                getResources().getString(R.string.sp_mr),
                getResources().getString(R.string.sp_ms),
                getResources().getString(R.string.sp_mrs)
        };

        // -1 tells setSingleChoiceItems to check nothing, which applies when the field is empty or
        // holds text that matches no item.
        int checkedItem = -1;

        for ( int i = 0; i < items.length; i++ ) {
            if ( items[i].equals(honorificInput.getText().toString().trim()) ) {
                checkedItem = i;
                break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.choose_honorific));
        // Picking a row writes it and closes the dialog at once. There is no OK button, and Cancel
        // leaves the text as it was.
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                honorificInput.setText(items[item]);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Applies selections carried by "PASS_INFO" broadcasts to the form. INFO_TYPE picks which
     * parcelable extra to read, and the item's name goes into a field's text and its id into the
     * field's tag, where the lookups and validateAndBuildJson read it.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {

        private final String receiverName = "LocalBroadCastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                // A missing INFO_TYPE reads as 0, which matches no case, so the broadcast is
                // ignored.
                int infoType = intent.getIntExtra("INFO_TYPE", 0);
                switch (infoType) {
                    case 1:
                        CountryInfo countryInfo = intent.getParcelableExtra("TAG_COUNTRY_INFO");
                        // A missing extra leaves the field as it was.
                        if (countryInfo != null) {
                            countryInput.setText(countryInfo.getCountryName());
                            countryInput.setTag(countryInfo.getCountryId());
                        }
                        break;
                    case 2:
                        StateInfo stateInfo = intent.getParcelableExtra("TAG_STATE_INFO");
                        if (stateInfo != null) {
                            // A chosen state also rewrites the country tag with the state's own
                            // country id, so the city lookup sends a matching pair. The country
                            // text is left as is.
                            countryInput.setTag(stateInfo.getCountryId());
                            stateInput.setText(stateInfo.getStateName());
                            stateInput.setTag(stateInfo.getStateId());
                        }
                        break;
                    case 3:
                        CityInfo cityInfo = intent.getParcelableExtra("TAG_CITY_INFO");
                        // Only the city's text and id change here; the country and state are left
                        // alone.
                        if (cityInfo != null) {
                            cityInput.setText(cityInfo.getCityName());
                            cityInput.setTag(cityInfo.getCityId());
                        }
                        break;
                    // Case 4 holds the zone picked from the list opened in onTouch, and its id is
                    // what validateAndBuildJson sends as zoneId.
                    case 4:
                        TimeZoneInfo timeZoneInfo = intent.getParcelableExtra("TAG_ZONE_INFO");
                        if (timeZoneInfo != null) {
                            timeZoneInput.setText(timeZoneInfo.getZoneName());
                            timeZoneInput.setTag(timeZoneInfo.getZoneId());
                        }
                        break;
                }

            }
        }
    }
}
