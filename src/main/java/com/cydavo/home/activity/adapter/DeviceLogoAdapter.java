/*
 * Shows a picker of device logos in which one logo, chosen by its image id, is drawn highlighted.
 * The id is fixed at construction. bindDeviceLogo compares it with each item's image id and picks
 * either the highlighted background and logo drawable or the plain ones for that row.
 */
package com.cydavo.home.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydavo.home.R;
import com.cydavo.home.entities.DeviceLogoEntity;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.adapter.ItemViewHolder;

import java.util.List;

public class DeviceLogoAdapter extends ItemAdapter<DeviceLogoEntity> {

    private Context context;
    /**
     * This is matched against getImageId() of each item, not against a list position. Every item
     * sharing this id is highlighted, and an id that no item has leaves all rows plain.
     */
    private int selectedImageId;

    @Override
    protected void onBindItem(ItemViewHolder holder, DeviceLogoEntity item, int position) {
        bindDeviceLogo(holder, item, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public DeviceLogoAdapter(Context context, List<DeviceLogoEntity> list, int imageId) {
        super(context, list);
        this.context = context;
        this.selectedImageId = imageId;
    }

    protected void bindDeviceLogo(ItemViewHolder holder, DeviceLogoEntity item, int position) {
        if (item == null) {
            return;
        }
        RelativeLayout rlDevice = (RelativeLayout) holder.findView(R.id.rl_device);
        ImageView ivLogo = (ImageView) holder.findView(R.id.iv_device_logo);
        // Each branch sets both the background and the icon, because a recycled row may have shown
        // the other state.
        if (selectedImageId == item.getImageId()) {
            rlDevice.setBackground(getContext().getResources().getDrawable(R.drawable.stroke_28a7_bg));
            ivLogo.setImageResource(item.getSelectLogoResource());
        } else {
            rlDevice.setBackground(getContext().getResources().getDrawable(R.drawable.stroke_f6f6_bg));
            ivLogo.setImageResource(item.getUnSelectLogoResource());
        }
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_device_logo, parent, false);
        return new ItemViewHolder(itemView);
    }
}
