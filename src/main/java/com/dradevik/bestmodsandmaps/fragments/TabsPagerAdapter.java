/*
 * getItem maps 0 to Mods and any other position to Maps, and getCount limits the pager to two
 * pages. Titles come from the static MainActivity.mainActivity, which must be set before the tabs
 * ask for them.
 */
package com.dradevik.bestmodsandmaps.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradevik.bestmodsandmaps.MainActivity;
import com.dradevik.bestmodsandmaps.R;

/**
 * The Mods tab, then the Maps tab.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new ModsFragment() : new MapsFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MainActivity.mainActivity.getString(position == 0 ? R.string.tab_mods : R.string.tab_maps);
    }
}
