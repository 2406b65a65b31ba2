/*
 * ViewHolder that caches child views by id in a SparseArray, so a second findView for the same id
 * skips findViewById. A lookup that finds nothing is logged, returns null and is not cached.
 */
package com.cydavo.home.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "BaseViewHolder";

    private SparseArray<View> views = null;

    public BaseViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException at the
     * caller.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View v = views.get(id);
        if (null != v) {
            return (T) v;
        } else {
            v = itemView.findViewById(id);
            if (null == v) {
                Log.e(TAG, "no view that id is " + id);
                return null;
            }
            views.put(id, v);
            return (T) v;
        }
    }
}
