/*
 * Shows a grid of color photo tiles, each a square ImageViewPlus, and marks one tile as chosen.
 * The tile side is computed once from the screen width. The selection is a position plus a border
 * color. bindColorPhoto draws the border and a check overlay only on the row whose position
 * matches, and setSelection changes both values and redraws every row.
 */
package com.cydavo.home.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydavo.home.R;
import com.cydavo.home.entities.ColorPhotoEntity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.widget.ImageViewPlus;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.adapter.ItemViewHolder;
import com.cydavo.ttutil.DensityUtils;

import java.util.List;

public class ColorPhotoAdapter extends ItemAdapter<ColorPhotoEntity> {

    private int selectedColor;
    /**
     * -1 matches no position, so no tile is marked until setSelection is called.
     */
    private int selectedPosition = -1;
    private int itemSize;

    @Override
    protected void onBindItem(ItemViewHolder holder, ColorPhotoEntity item, int position) {
        bindColorPhoto(holder, item, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ColorPhotoAdapter(Context context, List list) {
        super(context, list);
        // two square items per row, minus the horizontal padding
        itemSize = (AccountManager.getInstance().getScreenWidth() - DensityUtils.dp2px(context, 24.0F)) / 2;
        // This is the default border color, replaced by the color passed to setSelection.
        selectedColor = context.getResources().getColor(R.color.gray_5f637c);
    }

    protected void bindColorPhoto(ItemViewHolder holder, ColorPhotoEntity photoEntity, int position) {
        if (photoEntity == null) {
            return;
        }
        ImageViewPlus ivPhoto = (ImageViewPlus) holder.findView(R.id.iv_photo);
        ViewGroup.LayoutParams lp = ivPhoto.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        ivPhoto.setLayoutParams(lp);
        ImageView ivPhotoSelect = (ImageView) holder.findView(R.id.iv_photo_select);
        ivPhoto.setImageResource(photoEntity.getPhotoRes());
        // Both branches set the border and the overlay, since a recycled holder keeps whatever the
        // last bound item left on it.
        if (selectedPosition == position) {
            ivPhoto.setBorderColor(selectedColor);
            ivPhotoSelect.setVisibility(View.VISIBLE);
        } else {
            ivPhoto.setBorderColor(getContext().getResources().getColor(R.color.transparent));
            ivPhotoSelect.setVisibility(View.GONE);
        }
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_color_photo, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void setSelection(int selectedPosition, int color) {
        this.selectedPosition = selectedPosition;
        this.selectedColor = color;
        notifyDataSetChanged();
    }
}
