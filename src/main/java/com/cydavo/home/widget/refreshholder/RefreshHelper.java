/*
 * Static pass-throughs to a BGARefreshLayout; the private constructor keeps the class from being
 * instantiated.
 */
package com.cydavo.home.widget.refreshholder;

import android.content.Context;

/**
 * Sets up a BGARefreshLayout and drives its refreshing state.
 */
public class RefreshHelper {

    private RefreshHelper() {
    }

    /** Adds the spinner header; loading more (the last argument) is not offered by the layout. */
    public static void init(BGARefreshLayout layout, Context context, boolean loadMoreEnabled) {
        // Must come before beginRefreshing or endRefreshing, which show and hide the header added
        // here.
        layout.setRefreshViewHolder(context);
    }

    public static void setRefreshListener(BGARefreshLayout.BGARefreshLayoutDelegate delegate, BGARefreshLayout layout) {
        layout.setDelegate(delegate);
    }

    public static boolean isRefreshing(BGARefreshLayout layout) {
        return layout.isRefreshing();
    }

    public static void beginRefreshing(BGARefreshLayout layout) {
        layout.beginRefreshing();
    }

    public static void endRefreshing(BGARefreshLayout layout) {
        layout.endRefreshing();
    }
}
