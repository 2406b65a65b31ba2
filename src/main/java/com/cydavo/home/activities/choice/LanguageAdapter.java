/*
 * Shows a list of languages, one row each, with the name in a text view and a radio button that is
 * checked only for the entry whose id equals selectedId. onCreateViewHolder hands off to
 * inflateViewHolder, and onBindViewHolder fills each row from the list. setSelectedId moves the
 * check mark by redrawing every row.
 */
package com.cydavo.home.activities.choice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.base.adapter.BaseRecyclerAdapter;
import com.cydavo.home.base.adapter.BaseViewHolder;
import com.cydavo.home.entities.LanguageEntity;

import java.util.List;

public class LanguageAdapter extends BaseRecyclerAdapter {
    private List<LanguageEntity> items;
    /**
     * Starts at 0, so an entry with id 0 shows as checked before setSelectedId is first called.
     */
    private int selectedId;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public LanguageAdapter(Context context, List<LanguageEntity> items) {
        super(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        LanguageEntity entity = items.get(position);
        // A null entry returns early and leaves the recycled row showing whatever it was last
        // bound to.
        if (entity == null) {
            return;
        }
        TextView text = (TextView) viewHolder.findView(R.id.tv_single_choose_content);
        RadioButton button = (RadioButton) viewHolder.findView(R.id.rbtn_single_choose);
        text.setText(entity.getName());
        button.setChecked(entity.getId() == selectedId);
    }

    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.item_simple_content, parent,
                false);
        return new BaseViewHolder(contentView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    public void setSelectedId(int selectedId) {
        // Calling again with the current id does nothing, which avoids a full redraw.
        if(this.selectedId == selectedId){
            return;
        }
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }
}
