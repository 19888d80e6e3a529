/*
 * Supplies a view pager with fragments from a list and tab titles from an array, both indexed by
 * page position. The page count depends only on the fragment list, which is zero when it is null.
 * A missing or short title array yields empty titles instead of errors.
 */
package com.dornemex.youshang.android.sale.ui.billing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTabTitlesAdapter extends FragmentPagerAdapter {
    
    private List<Fragment> fragments;
    
    private String[] titles;
    
    public FragmentTabTitlesAdapter(FragmentManager fm,
            List<Fragment> fragmentList,String[] titles) {
        super(fm);
        this.fragments = fragmentList;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, a position of 2 with a two-entry array is out of range and yields "".
        return titles!= null && titles.length > position ? titles[position]
                : "";
    }
    
    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // An out-of-range position or a null list returns null.
        if (fragments != null && fragments.size() > position) {
            f = fragments.get(position);
        }
        return f;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (fragments != null) {
            count = fragments.size();
        }
        return count;
    }

}
