/*
 * Feeds a two-page pager for one host: page 0 shows its details and page 1 its map, both built
 * from the same HostInfo passed to the constructor.
 */
package com.belrilin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrilin.Models.HostInfo;
import com.belrilin.fragments.HostDetailsFragment;
import com.belrilin.fragments.HostMapViewFragment;

public class HostDetailsAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private final String tag = "HostDetailsAdapter";

    private HostInfo hostInfo;

    public HostDetailsAdapter(FragmentManager fm, HostInfo hostInfo) {
        super(fm);
        this.hostInfo = hostInfo;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HostDetailsFragment.newInstance(hostInfo);
            case 1:
                return HostMapViewFragment.newInstance(hostInfo);
            default:
                // getCount caps positions at 2, so the pager asks only for pages 0 and 1.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate both pages on every
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
