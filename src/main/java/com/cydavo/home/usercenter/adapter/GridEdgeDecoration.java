package com.cydavo.home.usercenter.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridEdgeDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridEdgeDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets spacing on its left and bottom, the rightmost column on its right too; top stays 0.
        outRect.left = spacing;
        outRect.bottom = spacing;

        outRect.right = 0;
        outRect.top = 0;
        //最右一列
        if (parent.getChildAdapterPosition(view) % 3 == 2) {
            outRect.right = spacing;
        }
    }
}
