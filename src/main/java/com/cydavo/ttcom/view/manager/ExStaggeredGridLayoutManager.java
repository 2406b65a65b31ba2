/*
 * Staggered grid manager that sizes the RecyclerView from its content by measuring every item in
 * onMeasure. Each item's main-axis size is added to the span whose running total is smallest, and
 * the largest total becomes the measured size on the orientation's axis. An EXACTLY spec on either
 * axis overrides the computed size. columnSums and childSize are scratch state reused on each
 * measure pass.
 */
package com.cydavo.ttcom.view.manager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

/**
 * 测量所有条目, 使RecyclerView按最长的一列包裹内容
 */

public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    /**
     * Running main-axis total for each span, rebuilt on every onMeasure.
     */
    private int[] columnSums;
    /**
     * Out parameter filled by measureChild: index 0 holds the width and index 1 the height, both
     * including margins.
     */
    private int[] childSize = new int[2];

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int count = getItemCount();//数据总数

        // Example with two spans in vertical orientation and item heights 100, 60 and 50: the sums
        // go [100,0], then [100,60], then [100,110], so the measured height is 110.
        columnSums = new int[getSpanCount()];//每一列的总高度
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED), childSize);
            if (getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                columnSums[findMinIndex(columnSums)] += childSize[1];
            } else {
                columnSums[findMinIndex(columnSums)] += childSize[0];
            }
        }

        // The cross-axis size stays 0 unless its spec is EXACTLY.
        int width = 0, height = 0;
        if (getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
            height = findMax(columnSums);
        } else {
            width = findMax(columnSums);
        }

        width = widthMode == MeasureSpec.EXACTLY ? widthSize : width;
        height = heightMode == MeasureSpec.EXACTLY ? heightSize : height;
        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {

        // Positions at or past the item count leave measuredDimension unchanged. So does any
        // exception, which leaves the values from the previous call.
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams p =  (RecyclerView.LayoutParams) view.getLayoutParams();

                    // Padding is passed as the space already used, and getChildMeasureSpec
                    // combines the parent spec with the item's layout width or height.
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
                    // The measured view is handed back to the recycler so layout can reuse it.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads array[0] first, so the array needs at least one element.
     */
    private int findMax(int[] array) {
        int max = array[0];
        for (int value : array) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Strict less-than keeps the lowest index on ties, so an all-zero array returns 0.
     */
    private int findMinIndex(int[] array) {
        int min = array[0];
        int index = 0;
        for (int i = 0; i < array.length; ++i) {
            if (array[i] < min) {
                min = array[i];
                index = i;
            }
        }
        return index;
    }

}
