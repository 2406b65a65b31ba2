/*
 * Pads every list item by spacing on the left and right, adds a fixed 12 pixels above, and leaves
 * nothing below.
 */
package com.cydavo.home.usercenter.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListPaddingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ListPaddingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For example, spacing 16 gives left 16, top 12, right 16 and bottom 0.
        outRect.set(spacing, 12, spacing, 0);
    }
}
