/*
 * Grid manager that sizes the RecyclerView from its content in onMeasure, using the measured first
 * item's size for every position. Along the scroll axis one item size is added for each group of
 * spanCount positions. Across it, the vertical case takes the first item's width, and the
 * horizontal case adds one height for each position in the first group. An EXACTLY spec on either
 * axis replaces the computed size.
 */
package com.cydavo.ttcom.view.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

@Deprecated
public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Filled by measureChild with the width at index 0 and the height at index 1, margins
     * included.
     */
    private int[] childSize = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int count = getItemCount();//数据总数
        int spanCount = getSpanCount();//计算总列数
        int width = 0, height = 0;

        // Example in vertical orientation with spanCount 3 and seven items of height 40: positions
        // 0, 3 and 6 each add 40, giving a height of 120, and the width is the first item's width.
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED), childSize);
            if (getOrientation() == HORIZONTAL) {
                //根据itemView的宽度累加得到总宽度
                if (i % spanCount == 0) {
                    width = width + childSize[0];
                }
                // The cross-axis size adds one item per row the spans fill.
                if (i < spanCount) {
                    height = height + childSize[1];
                }
            } else {
                //根据itemView的高度累加得到总高度
                if (i % spanCount == 0) {
                    height = height + childSize[1];
                }
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        // Only an EXACTLY spec replaces the computed size. AT_MOST and UNSPECIFIED keep it, even
        // when it is larger than the given size.
        width = widthMode != MeasureSpec.EXACTLY ? width : widthSize;
        height = heightMode != MeasureSpec.EXACTLY ? height : heightSize;
        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        //每个位置都按第一个条目来测量
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(0);
                if (view != null) {
                    RecyclerView.LayoutParams p =  (RecyclerView.LayoutParams) view.getLayoutParams();
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                    // The view goes back to the recycler, so it can be fetched again for the next
                    // position's measurement.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                // A failed measurement keeps the previous values in measuredDimension.
                e.printStackTrace();
            }
        }
    }
}
