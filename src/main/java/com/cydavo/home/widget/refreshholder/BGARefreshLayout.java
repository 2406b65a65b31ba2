/*
 * A vertical LinearLayout that watches drags over its last child. onInterceptTouchEvent takes the
 * gesture once a downward drag passes the touch slop while the content is at its top, and
 * onTouchEvent then decides on release whether the drag was long enough. beginRefreshing shows the
 * header and calls the delegate; endRefreshing hides it. setRefreshViewHolder must run first,
 * since both use the header it creates.
 */
package com.cydavo.home.widget.refreshholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh layout: its first child is the content. Pulling the content down from its top
 * by more than the header's height shows a spinner above it and tells the delegate to refresh,
 * until endRefreshing is called.
 */
public class BGARefreshLayout extends LinearLayout {

    /** The delegate; loading more is not asked for by this layout. */
    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout layout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout);
    }

    private final int touchSlop;
    private final int headerHeight;
    private View header;
    private BGARefreshLayoutDelegate delegate;
    private boolean refreshing;
    private float downY;
    private boolean pulling;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 56dp in pixels; at density 3 a pull must exceed 168 pixels to start a refresh.
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
    }

    public void setRefreshViewHolder(Context context) {
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        // Inserted at index 0, above the content, so the content stays the last child; GONE takes
        // no space until a refresh.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void beginRefreshing() {
        // Repeated calls while refreshing do nothing, so the delegate is told once per refresh.
        if (refreshing) return;
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (delegate != null) {
            delegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    private View content() {
        // The last child is the content whether or not the header has been added.
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on every move: canScrollVertically(-1) false means the content can't
                // scroll further up, so a pull is taken only at its top; once this returns true
                // the child gets a cancel and later events come to onTouchEvent.
                pulling = !refreshing && event.getY() - downY > touchSlop && !content().canScrollVertically(-1);
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Accepting the down keeps the following events coming when no child took the
                // touch.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a pull longer than the header height counts; a shorter one is dropped on
                // release.
                if (pulling && event.getY() - downY > headerHeight) {
                    beginRefreshing();
                }
                pulling = false;
                return true;
            default:
                return pulling;
        }
    }
}
