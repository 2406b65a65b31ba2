/*
 * Linear manager that sizes the RecyclerView from its content by measuring every item in
 * onMeasure. It sums item sizes along the orientation and takes the cross-axis size from the first
 * item. Decorations and margins count in each size, GONE items count as zero, and an EXACTLY spec
 * on either axis replaces the computed size. canScrollVertically returns false, so this manager
 * never scrolls vertically.
 */
package com.cydavo.ttcom.view.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

@Deprecated
public class FullyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Filled by measureChild with the decorated width at index 0 and height at index 1, margins
     * included.
     */
    private int[] childSize = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Along the orientation the spec is UNSPECIFIED with size 0, so each item takes the size
        // it wants; across it the parent's spec is passed through. Example in vertical orientation
        // with item heights 30, 50 and 20: the height becomes 100 and the width is the first
        // item's width.
        for (int i = 0; i < getItemCount(); i++) {
            if (getOrientation() == HORIZONTAL) {
                measureChild(recycler, i, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        heightSpec, childSize);
                width = width + childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                measureChild(recycler, i, widthSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childSize);
                height = height + childSize[1];
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        // Only an EXACTLY spec replaces the summed size; AT_MOST and UNSPECIFIED keep the content
        // size as computed.
        width = widthMode != MeasureSpec.EXACTLY ? width : widthSize;
        height = heightMode != MeasureSpec.EXACTLY ? height : heightSize;
        setMeasuredDimension(width, height);

    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] childSize) {
        try {

            View view = recycler.getViewForPosition(position);
            if (view != null) {
                // A GONE item counts as zero size on both axes.
                if (view.getVisibility() == View.GONE) {
                    childSize[0] = 0;
                    childSize[1] = 0;
                    return;
                }

                // measureChildWithMargins runs first and records the view's decoration insets,
                // which the decoration getters below read.
                super.measureChildWithMargins(view, 0, 0);
                RecyclerView.LayoutParams p =  (RecyclerView.LayoutParams)
                        view.getLayoutParams();
                // The item decorations' widths and heights for this view are added to the padding
                // before the child spec is built.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight() + getLeftDecorationWidth(view)
                                + getRightDecorationWidth(view), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom() + getTopDecorationHeight
                                (view) + getBottomDecorationHeight(view), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                // getDecoratedMeasuredWidth and getDecoratedMeasuredHeight add the decoration
                // insets to the measured size, and the margins are then added on top.
                childSize[0] = getDecoratedMeasuredWidth(view) + p.leftMargin + p.rightMargin;
                childSize[1] = getDecoratedMeasuredHeight(view) + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // Any exception leaves childSize as the previous call set it, so that item repeats the
            // previous item's size in the totals.
            e.printStackTrace();
        }
    }

    /**
     * Returning false keeps this manager from scrolling vertically in either orientation.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
