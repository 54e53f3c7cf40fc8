/*
 * Shows one host from the intent in a two-page pager, details at page 0 and a map at page 1, with
 * two text tabs above it. Tab taps move the pager and swipes call onPageSelected. Both restyle the
 * tabs the same way, giving the selected tab white text and the other the primary colour. The back
 * arrow closes the screen.
 */
package com.belrilin.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilin.Models.HostInfo;
import com.belrilin.adapter.HostDetailsAdapter;
import com.belrilin.fragments.BaseFragment;
import com.belrilin.infosense.R;
import com.belrilin.Interfaces.ArgsCallback;
import com.belrilin.Interfaces.ResultCallback;

public class HostDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ArgsCallback, ResultCallback
{
    private final String TAG = HostDetailsActivity.class.getSimpleName();
    private TextView detailsTab, mapTab;
    private ViewPager viewPager;
    private HostInfo hostInfo;
    private BaseFragment backHandler;
    private ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_details);

        // The host arrives as a parcelable inside the LOAD_FRAGMENT bundle. Without the bundle the
        // activity finishes before any view is wired.
        Bundle bundle = getIntent().getBundleExtra("LOAD_FRAGMENT");
        if (bundle != null)
        {
            hostInfo = bundle.getParcelable("TAG_HOST_INFO");
            // initViews must run before setupPager, which uses the tabs and pager it looks up.
            initViews();
            setupPager();
        }
        else
            finish();
    }

    private void initViews()
    {
        detailsTab = findViewById(R.id.host_details_btn);
        mapTab = findViewById(R.id.host_map_btn);
        viewPager = findViewById(R.id.host_details_view_pager);
        backArrow = findViewById(R.id.host_details_activity_back_arrow);

        detailsTab.setOnClickListener(this);
        mapTab.setOnClickListener(this);
        backArrow.setOnClickListener(this);
    }

    private void setupPager()
    {
        // The adapter receives the host so both pages are built from it. The page listener is
        // attached after the adapter so that swipes keep the tabs in step.
        HostDetailsAdapter adapter = new HostDetailsAdapter(getSupportFragmentManager(), hostInfo);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // Matches the pager's starting page 0, because onPageSelected is not called for the first
        // page.
        detailsTab.setSelected(true);
        detailsTab.setTextColor(getResources().getColor(R.color.color_white));
        mapTab.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onResult(BaseFragment backHandler) {
        this.backHandler = backHandler;
    }

    @Override
    public void onResponse(int requestFor, Object... arguments) {
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Tab styling here repeats onPageSelected: the selected tab gets white text and the other the
            // primary colour. Keep both places in step.
            case R.id.host_details_btn:
                detailsTab.setSelected(true);
                detailsTab.setTextColor(getResources().getColor(R.color.color_white));
                mapTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                mapTab.setSelected(false);
                // Moving the pager to a different page also calls onPageSelected, which applies
                // the same styling again.
                viewPager.setCurrentItem(0);
                break;

            case R.id.host_map_btn:
                mapTab.setSelected(true);
                mapTab.setTextColor(getResources().getColor(R.color.color_white));
                detailsTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                detailsTab.setSelected(false);
                viewPager.setCurrentItem(1);
                break;

            case R.id.host_details_activity_back_arrow:
                // The arrow closes the activity directly rather than going through onBackPressed.
                finish();
                break;
        }
    }

    /**
     * Left empty; only onPageSelected reacts to page changes.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the tabs in step after a swipe; positions other than 0 and 1 change nothing.
        switch (position)
        {
            case 0:
                detailsTab.setSelected(true);
                mapTab.setSelected(false);
                detailsTab.setTextColor(getResources().getColor(R.color.color_white));
                mapTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

            case 1:
                mapTab.setSelected(true);
                detailsTab.setSelected(false);
                detailsTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                mapTab.setTextColor(getResources().getColor(R.color.color_white));
                break;
        }
    }
}
