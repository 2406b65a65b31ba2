/*
 * Lists nearby Wi-Fi networks as rows showing only each ScanResult's SSID, inflated from
 * item_wifi.
 */
package com.cydavo.home.activity.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.adapter.ItemViewHolder;

import java.util.List;

/**
 * This is a raw ItemAdapter, so onBindItem casts each item to ScanResult; a list holding other
 * types fails at bind time with ClassCastException.
 */
public class WifiAdapter extends ItemAdapter {

    @Override
    protected void onBindItem(ItemViewHolder holder, Object item, int position) {
        bindWifi(holder, (ScanResult) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * No context is stored here; createItemHolder uses the base's getContext() instead.
     */
    public WifiAdapter(Context context, List list) {
        super(context, list);
    }

    protected void bindWifi(ItemViewHolder holder, ScanResult item, int position) {
        // A null entry is skipped, so the row keeps any name left from its previous binding.
        if (item == null) {
            return;
        }
        TextView tvWifiName = (TextView) holder.findView(R.id.tv_wifi_name);
        tvWifiName.setText(item.SSID);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_wifi, parent, false);
        return new ItemViewHolder(itemView);
    }
}
