/*
 * Package-private fragment base that declares the two setup hooks BaseFragment calls from its
 * lifecycle.
 */
package com.cydavo.ttcom.view.fragment;

import android.support.v4.app.Fragment;

abstract class ViewInitFragment extends Fragment {
    public abstract void initViews();
    public abstract void initData();
}
