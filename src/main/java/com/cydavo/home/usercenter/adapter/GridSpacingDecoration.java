package com.cydavo.home.usercenter.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half the spacing goes on each side, rounded down, so spacing 9 gives 4 and 4. Items with
        // an adapter position below 3 get no top gap.
        int w = spacing / 2;
        outRect.set(w, spacing, w, 0);
        if (parent.getChildAdapterPosition(view) < 3) {
            outRect.top = 0;
        }
    }
}
