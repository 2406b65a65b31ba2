/*
 * Base RecyclerView adapter that keeps a context and inflater for subclasses and attaches the
 * optional item click and long-click listeners to each row as it is bound. A subclass that
 * overrides onBindViewHolder must call super, or its rows get no listeners.
 */
package com.cydavo.home.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The listeners are read when a row is bound, so one set later only reaches rows bound
        // after that. The position is read at click time, so it stays current when items have
        // moved, though it can be -1 (NO_POSITION) while the adapter is updating.
        if (null != itemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
        if (null != itemLongClickListener) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so a regular click can
                    // still fire after it.
                    return false;
                }
            });
        }
    }


    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
