/*
 * Shows Wi-Fi scan results as grid cells with a fixed connection icon and the network SSID. The
 * cell height is computed once in the constructor from the screen width and applied to every bound
 * row, and setData replaces the results and redraws.
 */
package com.cydavo.home.activity.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.config.AccountManager;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.adapter.ItemViewHolder;
import com.cydavo.ttutil.DensityUtils;

import java.util.List;

/**
 * This is a raw ItemAdapter, so onBindItem casts each item to ScanResult; the list must hold only
 * ScanResult objects.
 */
public class ScanDeviceAdapter extends ItemAdapter {

    private Context context;
    private int itemHeight;
    private int spacing;

    @Override
    protected void onBindItem(ItemViewHolder holder, Object item, int position) {
        bindScanResult(holder, (ScanResult) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ScanDeviceAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
        // three items per row, each taller than wide by the spacing
        itemHeight = (AccountManager.getInstance().getScreenWidth() - DensityUtils.dp2px(context, 48.0F)) / 3;
        spacing = DensityUtils.dp2px(context, 12.0F);
        itemHeight += spacing;
    }

    public void setData(List<ScanResult> list) {
        getItems().clear();
        getItems().addAll(list);
        notifyDataSetChanged();
    }

    protected void bindScanResult(ItemViewHolder holder, ScanResult item, int position) {
        if (item == null) {
            return;
        }
        LinearLayout llScanDevice = (LinearLayout) holder.findView(R.id.ll_item_scan_device);
        // The cast holds only while this view's layout params are GridLayoutManager.LayoutParams,
        // as when it is a direct child of a grid; otherwise it throws ClassCastException.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) llScanDevice.getLayoutParams();
        // The height is set on every bind, replacing the height from the inflated layout for each
        // row.
        lp.height = itemHeight;
        llScanDevice.setLayoutParams(lp);
        ImageView ivDevice = (ImageView) holder.findView(R.id.iv_device);
        TextView tvDevice = (TextView) holder.findView(R.id.tv_device);
        ivDevice.setImageResource(R.mipmap.ic_connection);
        tvDevice.setText(item.SSID);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_scan_device, parent, false);
        return new ItemViewHolder(itemView);
    }
}
