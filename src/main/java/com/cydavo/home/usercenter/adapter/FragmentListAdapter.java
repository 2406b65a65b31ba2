package com.cydavo.home.usercenter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.k;
import android.support.v4.app.n;

import java.util.List;

/**
 * Serves fragments from the list given at construction. The list is kept, not copied, so later
 * changes to it show up in a and b.
 */
public class FragmentListAdapter extends n {

    private List<Fragment> fragments;

    public FragmentListAdapter(k fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

}
