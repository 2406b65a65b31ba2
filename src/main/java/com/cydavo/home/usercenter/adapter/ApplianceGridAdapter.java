/*
 * Binds IoT appliances into fixed-height grid cells and turns a tap on a boolean appliance into a
 * power command. onBindItem passes each item to bindAppliance, which sizes the cell and picks one
 * of three state binders by the appliance's state. All three binders share bindCommonState for the
 * status text, background and icon. A tap in the normal state flips the appliance's stored value
 * and publishes it through one of two clients chosen by model name; on success the item is marked
 * as loading, and the adapter is not notified.
 */
package com.cydavo.home.usercenter.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.controller.help.AwsIotClient;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceLogoEntity;
import com.cydavo.home.util.ViewBounce;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.adapter.ItemViewHolder;
import com.cydavo.ttutil.ToastUtils;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ApplianceGridAdapter extends ItemAdapter<AwsAppliance> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Pixel height forced onto every cell each time it is bound.
     */
    private int itemHeight;

    @Override
    protected void onBindItem(ItemViewHolder holder, AwsAppliance item, int position) {
        bindAppliance(holder, item, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ApplianceGridAdapter(Context context, List<AwsAppliance> items, int itemHeight) {

        super(context, items);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
    }

    /**
     * Replaces the items in place, then calls notifyDataSetChanged().
     */
    public void setAppliances(List<AwsAppliance> appliances) {
        // The adapter's own list is changed in place, so the caller's items are copied in; passing
        // null throws from addAll.
        getItems().clear();
        getItems().addAll(appliances);
        notifyDataSetChanged();
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.itme_home_layout, parent, false);
        return new ItemViewHolder(view);
    }

    protected void bindAppliance(ItemViewHolder holder, final AwsAppliance appliance, final int position) {
        // A null item leaves the recycled cell showing whatever it displayed last.
        if (appliance == null) {
            return;
        }
        final RelativeLayout rlItem = (RelativeLayout) holder.findView(R.id.item);
        // Cell layout params must be GridLayoutManager.LayoutParams. Height is set on every bind so reused
        // cells stay at itemHeight.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) rlItem.getLayoutParams();
        lp.height = itemHeight;
        rlItem.setLayoutParams(lp);
        final ImageView ivIcon = (ImageView) holder.findView(R.id.iv_product);
        final ImageView ivStatus = (ImageView) holder.findView(R.id.iv_product_status);
        final TextView tvName = (TextView) holder.findView(R.id.tv_product_name);
        final TextView tvStatus = (TextView) holder.findView(R.id.tv_product_info);
        tvName.setText(appliance.getDeviceName());
        MaterialProgressBar pbLoading = (MaterialProgressBar) holder.findView(R.id.pb_product_status_loading);

        // The stored on/off value drives the text, icon and background in the normal and loading
        // states; the no-response state always draws as off.
        boolean bValue = appliance.isBoolValue();
        // An unknown state binds only the name and height, so the cell keeps everything else from
        // its previous item.
        switch (appliance.getState()) {
            case AwsAppliance.STATE_NO_RESPONSE:
                bindErrorState(appliance, rlItem, ivIcon, ivStatus, tvStatus, pbLoading);
                break;
            case AwsAppliance.STATE_NORMAL:
                bindNormalState(appliance, rlItem, ivIcon, ivStatus, tvStatus, pbLoading, bValue);
                break;
            case AwsAppliance.STATE_LOADING:
                bindLoadingState(appliance, rlItem, ivIcon, ivStatus, tvStatus, pbLoading, bValue);
                break;
            default:
                break;
        }
    }

    private void bindNormalState(final AwsAppliance appliance, RelativeLayout rlItem, ImageView ivIcon, final ImageView ivStatus, TextView
            tvStatus,
                             final MaterialProgressBar pbLoading, boolean bValue) {
        ivStatus.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        bindCommonState(appliance, rlItem, ivIcon, tvStatus, bValue);
        // Only boolean appliances get a toggle listener here. Other cells drop the one a reused
        // cell may still carry.
        if (appliance.isBooleanType()) {
            rlItem.setOnClickListener(new View.OnClickListener() {
                // Guard for this listener only: after the first tap, later taps are ignored, so
                // each bind allows one command. A rebind installs a fresh listener.
                boolean isClicked = false;

                @Override
                public void onClick(final View v) {
                    if (isClicked) return;
                    isClicked = true;
                    ViewBounce.bounce(v);
                    boolean newValue = !appliance.isBoolValue();
                    // The local value flips before publishing and flips back if publishing
                    // fails.
                    appliance.setBoolValue(newValue);
                    boolean isPublished = false;
                    // Model "P2" publishes through AwsIotClient with "true" or "false"; every
                    // other model publishes through AwsIotManager with "1" or "0".
                    if (TextUtils.equals(appliance.getModelName(), "P2")) {
                        isPublished = AwsIotClient.getInstance().publishSwitch(appliance, newValue ? "true" :
                                "false");
                        // Switching on a dimmable P2 whose level is 0 also publishes level 100, so
                        // it comes on at full level instead of at 0%.
                        if (appliance.isIntegerType()) {
                            if (newValue && isPublished && appliance.getIntValue() == 0) {
                                AwsIotClient.getInstance().publishLevel(appliance, 100);
                            }
                        }
                    } else {
                        isPublished = AwsIotManager.getInstance().publishPowerState(appliance, newValue ? "1" : "0");
                    }
                    // On success the item's state and this cell's spinner are changed directly,
                    // without notifying the adapter.
                    if (isPublished) {
                        appliance.setState(AwsAppliance.STATE_LOADING);
                        ivStatus.setVisibility(View.GONE);
                        pbLoading.setVisibility(View.VISIBLE);
                    } else {
                        appliance.setBoolValue(!newValue);
                        ToastUtils.show(R.string.no_response);
                    }
                }
            });
        } else {
            rlItem.setOnClickListener(null);
        }
    }

    private void bindLoadingState(AwsAppliance appliance, RelativeLayout rlItem, ImageView ivIcon, ImageView ivStatus, TextView
            tvStatus,
                                  MaterialProgressBar pbLoading, boolean bValue) {
        ivStatus.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        bindCommonState(appliance, rlItem, ivIcon, tvStatus, bValue);
        // While an item is loading, a tap only bounces the cell and sends no command.
        rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewBounce.bounce(v);

            }
        });
    }


    private void bindErrorState(AwsAppliance appliance, RelativeLayout rlItem, ImageView ivIcon, ImageView ivStatus,
                                TextView tvStatus, MaterialProgressBar pbLoading) {
        ivStatus.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        // Drawn with bValue false, which gives the off icon and the off background; the status
        // text is then replaced with the no-response string.
        bindCommonState(appliance, rlItem, ivIcon, tvStatus, false);
        tvStatus.setText(R.string.no_response);
        rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewBounce.bounce(v);
            }
        });
    }

    private void bindCommonState(AwsAppliance appliance, RelativeLayout rlItem, ImageView ivIcon, TextView tvStatus, boolean bValue) {
        boolean integerType = appliance.isIntegerType();
        if (integerType) {
            if (bValue) {
                // A dimmable appliance that is on shows its level, for example 40 as "40%"; when
                // off, it shows the off string whatever the level.
                tvStatus.setText(appliance.getIntValue() + "%");
            } else {
                tvStatus.setText(R.string.off);
            }
        } else {
            tvStatus.setText(bValue ? R.string.on : R.string.off);
        }
        // The icon field is a numeric index into both logo arrays, so "3" picks entry 3 of each. A
        // value that is not a number falls back to 0, and the index must be within the arrays'
        // range.
        int index = 0;
        try {
            index = Integer.valueOf(appliance.getDeviceIcon());
        } catch (NumberFormatException e) {
        }
        // Cells that are on and cells that are off use different background colors.
        if (bValue) {
            rlItem.setBackgroundResource(R.color.white);
        } else {
            rlItem.setBackgroundResource(R.color.white_66ff);
        }
        ivIcon.setImageResource(bValue ? DeviceLogoEntity.SELECT_DEVICE_LOGO[index] : DeviceLogoEntity
                .UN_SELECT_DEVICE_LOGO[index]);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

}
