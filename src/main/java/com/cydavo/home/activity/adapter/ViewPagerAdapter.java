/*
 * Serves a fixed list of ready-made views as pager pages. A page's view is added to the container
 * when the pager asks for it and removed when the page is dropped, and each page's key object is
 * its own view.
 */
package com.cydavo.home.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter<T extends View> extends PagerAdapter {

    private static final String TAG = "ViewPagerAdapter";
    private List<T> views;

    public ViewPagerAdapter(List<T> views) {
        this.views = views;
        // A null or empty list is replaced by a new empty one, so getCount returns 0 instead of
        // failing.
        if (this.views == null || this.views.size() <= 0) {
            this.views = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity test is enough here, because instantiateItem returns the view itself as the
        // key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            container.removeView(views.get(position));
        } catch (Exception e) {
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // On any exception nothing is added, and the page's view is still returned so the pager
        // can match it.
        try {
            container.addView(views.get(position), 0);
            return views.get(position);
        } catch (Exception e) {
        }
        return views.get(position);
    }
}
