/*
 * Shows a list of AwsAppliance items as rows with the device name and a power switch. Rows are
 * inflated from item_detail_outlet_svc by createItemHolder and filled by bindAppliance, which
 * reads the name and, for boolean appliances that respond, the current on/off value. setData swaps
 * the whole list and redraws every row.
 */
package com.cydavo.home.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttcom.view.adapter.ItemViewHolder;

import java.util.List;

public class AppliancePowerAdapter extends ItemAdapter<AwsAppliance> {

    private Context context;

    @Override
    protected void onBindItem(ItemViewHolder holder, AwsAppliance item, int position) {
        bindAppliance(holder, item, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The context is kept for inflating rows in createItemHolder, and the list goes to the
     * ItemAdapter base, whose items setData later replaces.
     */
    public AppliancePowerAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
    }

    /**
     * Clears and refills the base's item list in place, then notifyDataSetChanged rebinds every
     * row so each switch shows the new state.
     */
    public void setData(List<AwsAppliance> list) {
        getItems().clear();
        getItems().addAll(list);
        notifyDataSetChanged();
    }

    protected void bindAppliance(ItemViewHolder holder, AwsAppliance item, int position) {
        if (item == null) {
            return;
        }
        TextView name = (TextView) holder.findView(R.id.tv_name);
        SwitchCompat switchPower = (SwitchCompat) holder.findView(R.id.switch_power);
        name.setText(item.getDeviceName());
        // The switch shows the value only for boolean appliances that answer; anything
        // else shows off.
        if (item.getState() != AwsAppliance.STATE_NO_RESPONSE && item.isBooleanType()) {
            switchPower.setChecked(item.isBoolValue());
        } else {
            switchPower.setChecked(false);
        }
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params without adding it; the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_detail_outlet_svc, parent, false);
        return new ItemViewHolder(itemView);
    }

}
