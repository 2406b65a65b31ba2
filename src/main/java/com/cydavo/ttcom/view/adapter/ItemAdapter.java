/*
 * Abstract RecyclerView adapter over a list of T that binds rows through ItemViewHolder. On each
 * bind it attaches the optional click and long-click listeners to the row view, then hands the
 * subclass that position's item through onBindItem. A listener set after a row was bound takes
 * effect only when that row is bound again.
 */
package com.cydavo.ttcom.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydavo.ttutil.ListUtils;

import java.util.List;

/**
 * RecyclerView adapter that binds items of a nullable list by position. getItemCount() returns 0 for a null
 * list.
 */
public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    private static final String TAG = "ItemAdapter";
    private List<T> items;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private Context context;

    /**
     * A null context fails at once with a NullPointerException; a null items list is accepted.
     */
    protected ItemAdapter(Context context, List<T> items) {
        if (context == null) {
            throw new NullPointerException("context is not allow null!");
        }
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // The layout position is read once here and captured by both listeners, so a click reports
        // the position the row had when it was last bound, not its position at click time.
        final int realPos = holder.getLayoutPosition();
        if (itemClickListener != null) {//要在onBindItem回调之前处理,以免子类覆写
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, realPos);
                }
            });
        }

        if (itemLongClickListener != null) {//要在onBindItem回调之前处理,以免子类覆写
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemLongClickListener.onItemLongClick(view, realPos);
                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
        }
        // An empty list or an out-of-range position gives the subclass a null item instead of
        // throwing, so onBindItem must accept null. Example: with three items and realPos 3, item
        // is null and pos is 3.
        onBindItem(holder, items == null || items.isEmpty() || items.size() <= realPos ? null : items.get(realPos), realPos);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 处理条目中的控件呈现及子View事件
     *
     * @param item   当前操作条目实体
     */
    protected abstract void onBindItem(final ItemViewHolder holder, T item, int pos);

    /**
     * 点击事件回调
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * 长按事件回调
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int pos);
    }

    /**
     * 设置点击事件监听
     */
    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置长按事件监听
     */
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Negative positions return null. For a non-empty list, pos goes straight to List.get, so
     * callers must keep it below getItemCount().
     */
    public T getItem(int pos) {
        if (pos <= -1) {
            return null;
        }

        return !ListUtils.isEmpty(items) ? items.get(pos) : null;
    }

    public List<T> getItems() {
        return items;
    }
}
