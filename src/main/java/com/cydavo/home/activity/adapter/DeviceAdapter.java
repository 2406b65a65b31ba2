/*
 * Lists devices as rows with an icon and a name, inflated from item_device and filled by
 * bindDevice from DeviceEntity getters.
 */
package com.cydavo.home.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.entities.DeviceEntity;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.adapter.ItemViewHolder;

import java.util.List;

/**
 * This is a raw ItemAdapter, so items arrive as Object and are cast in onBindItem; the list must
 * hold only DeviceEntity objects or binding throws ClassCastException.
 */
public class DeviceAdapter extends ItemAdapter {

    private Context context;

    @Override
    protected void onBindItem(ItemViewHolder holder, Object item, int position) {
        bindDevice(holder, (DeviceEntity) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public DeviceAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
    }

    /**
     * A null entry leaves the row untouched, so it shows whatever the recycled holder last
     * displayed.
     */
    protected void bindDevice(ItemViewHolder holder, DeviceEntity item, int position) {
        if (item == null) {
            return;
        }
        ImageView ivDevice = (ImageView) holder.findView(R.id.iv_device);
        TextView tvDevice = (TextView) holder.findView(R.id.tv_device);
        ivDevice.setImageResource(item.getDeviceRes());
        tvDevice.setText(item.getDeviceName());
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the RecyclerView adds the row itself with
        // the parent's layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        return new ItemViewHolder(itemView);
    }
}
