/*
 * Downloads one image from a URL passed in the arguments and shows it in an ImageView, with a back
 * arrow that pops the fragment back stack. onCreate reads the URL, and onViewCreated binds the
 * views and calls loadImage. loadImage either starts the download through ApiClient behind a
 * progress dialog or, when offline, shows an indefinite snackbar whose retry action calls
 * loadImage again. Results come back through a ResponseListener whose handlers touch the views
 * only while the fragment is added.
 */
package com.belrilin.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrilin.Utils.ApiClient;
import com.belrilin.infosense.GlobalApp;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ResponseListener;

import java.io.IOException;

public class ImageViewFragment extends BaseFragment implements OnClickListener {
    private final String TAG = "ImageViewFragment";

    private View rootView;

    private ImageView backArrow, fullScreenButton;

    /**
     * Null when the fragment was created without arguments; in that case onCreate pops the back
     * stack.
     */
    private String imageUrl;


    public static ImageViewFragment newInstance(String url) {
        ImageViewFragment fragment = new ImageViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString("TAG_IMAGE_URL", url);

        fragment.setArguments(bundle);
        return fragment;
    }

    public ImageViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            imageUrl = bundle.getString("TAG_IMAGE_URL");
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_image_thumbnail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // The downloaded image is drawn into the full-screen button view, which is the only target
        // loadImage receives here.
        loadImage(fullScreenButton);
    }

    private void initViews(View view) {
        backArrow = (ImageView) view.findViewById(R.id.image_view_thumbnail_back_arrow);
        fullScreenButton = (ImageView) view.findViewById(R.id.image_view_thumbnail_full_screen);

        // Only backArrow gets this listener, so onClick checks just that id.
        backArrow.setOnClickListener(this);
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_view_thumbnail_back_arrow) {
            fragmentManager.popBackStack();
        }
    }

    private void loadImage(final ImageView imageView) {
        // The network check runs before every attempt, including each retry started from the
        // snackbar.
        if (GlobalApp.getInstance().isNetworkAvailable()) {
            showProgress(getString(R.string.please_wait));
            new ApiClient(activity).downloadImage(imageUrl, new ResponseListener() {
                @Override
                public void onResponse(int id, Object... values) {
                    // Both callbacks do nothing unless isAdded() returns true.
                    if (isAdded()) {
                        hideProgress();
                        try {
                            // values[0] is expected to hold a Bitmap. A null bitmap falls back to
                            // a placeholder tinted with the primary background colour. A missing
                            // element or a different type throws and is caught below, leaving the
                            // view unchanged after the dialog has been hidden.
                            Bitmap bitmap = (Bitmap) values[0];
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(R.drawable.attach_image);
                                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBackgroundPrimary), PorterDuff.Mode.SRC_IN);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    if (isAdded()) {
                        // Any snackbar already on screen is dismissed before the error message is
                        // shown.
                        GlobalApp.getInstance().dismissSnackbar();
                        hideProgress();
                        String errorMsg;

                        // An IOException is reported as a connection problem, and every other
                        // exception gets the generic error text. The message shows for a short
                        // time with no action.
                        if (error instanceof IOException) {
                            errorMsg = getString(R.string.no_connection_error);
                        } else {
                            errorMsg = getString(R.string.something_error);
                        }

                        GlobalApp.getInstance().showSnackbar(rootView, errorMsg, Snackbar.LENGTH_SHORT, "", null);
                    }
                }
            });
        } else {
            // The retry action dismisses the snackbar first, then re-enters loadImage with the
            // same target, which repeats the network check.
            GlobalApp.getInstance().showSnackbar(rootView, getString(R.string.no_connection_error), Snackbar.LENGTH_INDEFINITE, getString(R.string.retry), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApp.getInstance().dismissSnackbar();
                    loadImage(imageView);
                }
            });
        }
    }
}
