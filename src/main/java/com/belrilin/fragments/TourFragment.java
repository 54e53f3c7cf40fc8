/*
 * An introduction slideshow that ends at login: a ViewPager pages through four slide layouts, a
 * RadioGroup checks one button per page, and a Skip button opens LoginFragment. The pager adapter
 * gets this fragment as its VarargsCallback, and onValues with code 1 also opens login, guarded by
 * a one-second throttle on lastTime. onPageSelected hides Skip on the last slide and checks the
 * radio button that matches the page.
 */
package com.belrilin.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.belrilin.adapter.IntroViewPagerAdapter;
import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

public class TourFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, VarargsCallback {
    private final String tag = "TourFragment";
    private View rootView;
    private ViewPager viewPager = null;
    private Button skipButton = null;
    private RadioGroup radioGroup;
    private int[] slideLayouts;
    private int currentPage = 0;

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    public static TourFragment newInstance() {
        return new TourFragment();
    }

    public TourFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited fragmentManager from the host activity's support manager, which needs
        // the fragment to be attached, as it is by onCreate.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tour_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.intro_view_pager);
        radioGroup = (RadioGroup) view.findViewById(R.id.tour_radio_group);
        skipButton = (Button) view.findViewById(R.id.btn_skip);

        // The array order is the page order, and its length of 4 matches the four radio cases in
        // onPageSelected; adding a slide also needs a new case there.
        slideLayouts = new int[]{R.layout.intro_slide1, R.layout.intro_slide2, R.layout.intro_slide3, R.layout.intro_slide4};
        viewPager.setAdapter(new IntroViewPagerAdapter(getActivity(), this, slideLayouts));
        viewPager.addOnPageChangeListener(this);

        skipButton.setOnClickListener(this);
    }

    /***
     * helper method to change view visibility by ID
     **/
    private void setViewVisibility(int id, int visibility) {
        // Looks the view up again from rootView on every call, and silently does nothing when the
        // id is not found.
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_skip:
                // Skip loads LoginFragment into fragment_container_splash_activity with the flags
                // true, false, the same call that onValues code 1 makes.
                switchFragment(R.id.fragment_container_splash_activity,
                        LoginFragment.newInstance(),
                        LoginFragment.class.getSimpleName(), true, false);
                break;

            default:
                break;

        }
    }


    @Override
    public void onValues(Object... values) {
        // A call less than 1000 ms after the last accepted one is dropped, and lastTime moves only
        // on accepted calls; with calls at 5000, 5600 and 6100 ms, the call at 5600 is dropped and
        // the call at 6100 goes through.
        if (SystemClock.elapsedRealtime() - lastTime < 1000) {
            return;
        }
        lastTime = SystemClock.elapsedRealtime();

        // The catch also covers a non-Integer or missing values[0], which otherwise would throw
        // ClassCastException or ArrayIndexOutOfBoundsException.
        try {
            switch ((Integer) values[0]) {
                case 1:
                    switchFragment(R.id.fragment_container_splash_activity,
                            LoginFragment.newInstance(),
                            LoginFragment.class.getSimpleName(),
                            true, false);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With four slides the last position is 3, so Skip is hidden only on the fourth slide and
        // shown again when paging back.
        boolean isLastSlide = (position == (slideLayouts.length - 1));
        setViewVisibility(R.id.btn_skip, isLastSlide ? View.GONE : View.VISIBLE);
        currentPage = position;
        // ViewPager does not report the initial page here, so the starting Skip visibility and
        // checked button come from the layout; positions above 3 leave the group unchanged.
        switch (position) {
            case 0:
                radioGroup.check(R.id.tour_radio_button_one);
                break;

            case 1:
                radioGroup.check(R.id.tour_radio_button_two);
                break;

            case 2:
                radioGroup.check(R.id.tour_radio_button_three);
                break;

            case 3:
                radioGroup.check(R.id.tour_radio_button4);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
