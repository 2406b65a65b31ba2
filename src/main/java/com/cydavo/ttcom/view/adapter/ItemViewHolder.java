/*
 * Row holder that caches child views by resource id in a SparseArray, so findView searches the
 * row's view tree only on the first lookup of each id.
 */
package com.cydavo.ttcom.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.cydavo.ttutil.log.Logger;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "ItemViewHolder";
    private SparseArray<View> views = null;

    public ItemViewHolder(View view) {
        super(view);
        views = new SparseArray<>();
    }

    /**
     * 查找内部元素view
     *
     * @param id 需要查找的view的资源Id
     */
    public <T extends View> T findView(int id) {
        View childView = views.get(id);
        if (childView != null) {
            return (T) childView;
        }
        childView = itemView.findViewById(id);
        // A missing id is logged and returns null without being cached, so each later call
        // searches again.
        if (childView == null) {
            Logger.error(TAG, "no view that id is " + id);
            return null;
        }
        views.put(id, childView);
        return (T) childView;
    }
}
