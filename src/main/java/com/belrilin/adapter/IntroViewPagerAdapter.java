/*
 * Pages through intro slides, one page per layout id, inflating each layout when the pager asks
 * for it and removing it when the pager drops it. Only the slide built from intro_slide4 gets a
 * click listener on its get-started text. A click there tells the fragment through VarargsCallback
 * with the value 1. The inflated view itself serves as the page key, which is why isViewFromObject
 * compares identity.
 */
package com.belrilin.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilin.Interfaces.VarargsCallback;
import com.belrilin.infosense.R;

public class IntroViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private final String tag = "IntroViewPagerAdapter";

    private Context context;
    private LayoutInflater inflater;
    private int[] layoutIds;
    private VarargsCallback listener;
    private TextView getStartedView;
    private long lastClickTime = 0;

    public IntroViewPagerAdapter(Context context, Fragment fragment, int[] layoutIds) {
        this.listener = (VarargsCallback) fragment;
        this.context = context;
        this.layoutIds = layoutIds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return layoutIds != null ? layoutIds.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = inflater.inflate(layoutIds[position], container, false);
        // The slide is matched by layout id, not by position, so the get-started hook works
        // wherever that slide sits in the array.
        if (layoutIds[position] == R.layout.intro_slide4) {
            getStartedView = (TextView) layout.findViewById(R.id.tv_get_started);
            getStartedView.setOnClickListener(this);
        }
        // The page must be added to the container here, because the pager only gets back the key.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_started:
                // Ignore repeated clicks within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The callback fires once for each entry in layoutIds equal to intro_slide4, so a
                // single such entry gives a single call.
                if (layoutIds != null) {
                    for (int i = 0; i < layoutIds.length; i++) {
                        if (layoutIds[i] == R.layout.intro_slide4) {
                            listener.onValues(1);
                        }
                    }
                }
                break;
        }
    }
}
