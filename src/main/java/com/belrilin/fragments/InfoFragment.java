/*
 * Shows one of several information screens, chosen by an integer passed in the arguments: static
 * about-us or contact-us layouts, or a PDF document loaded in a WebView. onCreate reads the type,
 * and onViewCreated binds the shared views through initViews. updateLayoutForType then sets the
 * title and picks which layouts are visible; for document types it also shows a progress dialog
 * and calls setupWebView. The WebView client hides that dialog when a page finishes or fails to
 * load, and the back arrow finishes the whole host activity.
 */
package com.belrilin.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.infosense.R;

public class InfoFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "InfoFragment";

    private View rootView, aboutUsRootLayout, contactUsRootLayout, aboutUsAndContactLayout, termsRootLayout;
    private TextView infoLabel, bottomText;
    private ImageView backArrow;
    /**
     * Zero when no arguments were given, since Bundle.getInt defaults to 0. Zero, or any value
     * outside 3 to 7, matches no case, so the layout stays as inflated and no title is set.
     */
    private int infoType;
    private WebView webView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment InfoFragment.
     */
    public static InfoFragment newInstance(int infoType) {
        InfoFragment fragment = new InfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INFO_TYPE", infoType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
            infoType = bundle.getInt("INFO_TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.info_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        updateLayoutForType(view);
    }

    /**
     * Called only from updateLayoutForType for types 3, 6 and 7, and always after showProgress, so
     * the dialog is already up when loading starts.
     */
    private void setupWebView(View view) {
        webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // This cache mode serves a cached copy whenever one exists, even an expired one, and goes
        // to the network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21. On those levels, HTTP subresources
            // requested by the HTTPS page are blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the dialog started in updateLayoutForType. onReceivedError below does the
                // same, so a failed load does not leave the dialog showing.
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgress();
            }
        });

        // Documents are shown through the Google Docs viewer
        if (infoType == 3) {
            // Only types 3, 6 and 7 reach this method, and each loads exactly one of these three
            // documents.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://appdocs.example/Terms_of_service.pdf");
        }else if(infoType == 7){
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://appdocs.example/Help.pdf");
        }else if( infoType == 6){
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://appdocs.example/Privacy_policy.pdf");
        }
    }

    // 3: terms, 4: about us, 5: contact us, 6: privacy policy, 7: help
    private void updateLayoutForType(View view) {
        // Types 3, 6 and 7 share the same steps and differ only in their title; 6 and 7 use
        // literal titles rather than string resources. Types 4 and 5 hide termsRootLayout and
        // differ only in which of the about-us or contact-us layouts is visible.
        switch (infoType) {
            case 3:
                // showProgress must come before setupWebView, so the client's onPageFinished or
                // onReceivedError has a dialog to hide.
                showProgress(getString(R.string.please_wait));
                infoLabel.setText(getResources().getString(R.string.terms));
                setupWebView(view);

                termsRootLayout.setVisibility(View.VISIBLE);
                bottomText.setVisibility(View.GONE);
                aboutUsAndContactLayout.setVisibility(View.GONE);
                break;

            case 4:
                infoLabel.setText(getResources().getString(R.string.about_us));
                bottomText.setVisibility(View.VISIBLE);
                aboutUsAndContactLayout.setVisibility(View.VISIBLE);
                aboutUsRootLayout.setVisibility(View.VISIBLE);
                contactUsRootLayout.setVisibility(View.GONE);
                termsRootLayout.setVisibility(View.GONE);
                break;

            case 5:
                infoLabel.setText(getResources().getString(R.string.contact_us));
                bottomText.setVisibility(View.VISIBLE);
                aboutUsAndContactLayout.setVisibility(View.VISIBLE);
                aboutUsRootLayout.setVisibility(View.GONE);
                contactUsRootLayout.setVisibility(View.VISIBLE);
                termsRootLayout.setVisibility(View.GONE);
                break;

            case 6:
                showProgress(getString(R.string.please_wait));
                infoLabel.setText("Privacy policy");
                setupWebView(view);
                bottomText.setVisibility(View.GONE);
                termsRootLayout.setVisibility(View.VISIBLE);
                aboutUsAndContactLayout.setVisibility(View.GONE);
                break;

            case 7:
                showProgress(getString(R.string.please_wait));
                infoLabel.setText("Help");
                setupWebView(view);
                bottomText.setVisibility(View.GONE);
                termsRootLayout.setVisibility(View.VISIBLE);
                aboutUsAndContactLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * webView is not looked up here. It is bound only inside setupWebView, so it stays null for
     * types 4 and 5.
     */
    private void initViews(View view) {
        aboutUsRootLayout = view.findViewById(R.id.about_us_root_layout);
        contactUsRootLayout = view.findViewById(R.id.contact_us_root_layout);
        aboutUsAndContactLayout = view.findViewById(R.id.ll_about_us_and_contact_us);
        termsRootLayout = view.findViewById(R.id.terms_root_layout);
        bottomText = (TextView) view.findViewById(R.id.tv_bottom_text);
        infoLabel = (TextView) view.findViewById(R.id.info_label);
        backArrow = (ImageView) view.findViewById(R.id.info_fragment_back_arrow);
        backArrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_fragment_back_arrow) {
            // Finishing the activity, rather than popping the back stack, closes the whole screen
            // this fragment sits in.
            activity.finish();
        }
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
