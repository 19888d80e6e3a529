/*
 * Feeds a fixed list of fragments and their tab titles to a view pager. The page count comes only
 * from the fragment list. Titles are looked up by the same index and fall back to an empty string,
 * so three fragments with two titles give a blank third tab.
 */
package com.dornemex.youshang.android.sale.ui.billing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    
    private String[] titles;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && titles.length > position ? titles[position] : "";
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // An index past the end of the list, or a null list, returns null rather than throwing.
        if (fragments != null && fragments.size() > position) {
            fragment = fragments.get(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list reports zero pages.
        return fragments != null ? fragments.size() : 0;
    }
}
