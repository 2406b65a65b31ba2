/*
 * Supplies the widget grid's item views. The factory loads the appliance list from DeviceManager
 * when it is created and each time the provider calls notifyAppWidgetViewDataChanged. Each
 * appliance is drawn by state: normal shows on/off styling from its boolean value, loading shows
 * connecting, and any other state shows no response. Every item gets a fill-in intent with a fixed
 * data string and the appliance as an extra; it merges with the provider's template and returns to
 * DeviceWidgetProvider.onReceive as a tap.
 */
package com.cydavo.home.widget.widgetLaunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.cydavo.home.R;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceLogoEntity;

import java.util.ArrayList;
import java.util.List;

public class GridWidgetService extends RemoteViewsService {

    private static final String TAG = "GridWidgetService";

    /**
     * Held by the outer service and replaced whole by loadAppliances; starting as an empty list
     * keeps getCount at 0 before the first load.
     */
    private List<AwsAppliance> appliances = new ArrayList<>();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d(TAG, "GridWidgetService");
        return new GridViewFactory(this, intent);
    }

    private class GridViewFactory implements RemoteViewsFactory {
        private Context context;

        public GridViewFactory(Context context, Intent intent) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            loadAppliances();
        }

        @Override
        public int getCount() {
            return appliances.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Returns null instead of throwing if the list shrank between getCount and this call.
            if (position < 0 || position >= appliances.size()) return null;
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_device_item);
            AwsAppliance appliance = appliances.get(position);
            switch (appliance.getState()) {
                case AwsAppliance.STATE_NORMAL:
                    bindNormalItem(appliance, rv);
                    break;
                case AwsAppliance.STATE_LOADING:
                    bindConnectingItem(appliance, rv);
                    break;
                default:
                    bindNoResponseItem(appliance, rv);
            }
            Intent intent = new Intent();
            // Taps are marked by data rather than an action, to match the provider's switch on
            // getDataString.
            intent.setData(Uri.parse("com.cydavo.home.touch.item"));
            intent.putExtra("key_aws_appliance", appliance);
            rv.setOnClickFillInIntent(R.id.ll_widget_item, intent);
            return rv;
        }

        private void bindNormalItem(AwsAppliance appliance, RemoteViews rv) {
            // The logo index selects from two parallel arrays: on uses the selected logo, the on
            // background and gray_3; off uses the unselected logo, the off background and gray_6.
            int deviceLogoIndex = getDeviceLogoIndex(appliance);
            boolean currentState = appliance.isBoolValue();
            rv.setImageViewResource(R.id.iv_device_bg, currentState ? R.mipmap.ic_widget_bg_on
                    : R.mipmap.ic_widget_bg_off);
            rv.setImageViewResource(R.id.iv_device, currentState ? DeviceLogoEntity
                    .SELECT_DEVICE_LOGO[deviceLogoIndex] : DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[deviceLogoIndex]);
            rv.setTextColor(R.id.tv_name, currentState ? getResources().getColor(R.color.gray_3) :
                    getResources().getColor(R.color.gray_6));
            rv.setTextViewText(R.id.tv_name, appliance.getDeviceName());
        }

        private void bindConnectingItem(AwsAppliance appliance, RemoteViews rv) {
            int deviceLogoIndex = getDeviceLogoIndex(appliance);
            rv.setImageViewResource(R.id.iv_device_bg, R.mipmap.ic_widget_bg_off);
            rv.setImageViewResource(R.id.iv_device, DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[deviceLogoIndex]);
            rv.setTextColor(R.id.tv_name, getResources().getColor(R.color.gray_6));
            // In the connecting and no-response looks, the device name is replaced by status text.
            rv.setTextViewText(R.id.tv_name, getResources().getString(R.string.widget_connecting));
        }

        private void bindNoResponseItem(AwsAppliance appliance, RemoteViews rv) {
            int deviceLogoIndex = getDeviceLogoIndex(appliance);
            rv.setImageViewResource(R.id.iv_device_bg, R.mipmap.ic_widget_bg_off);
            rv.setImageViewResource(R.id.iv_device, DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[deviceLogoIndex]);
            rv.setTextColor(R.id.tv_name, getResources().getColor(R.color.gray_6));
            rv.setTextViewText(R.id.tv_name, getResources().getString(R.string.no_response));
        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(context.getPackageName(), R.layout.widget_device_item);
        }

        @Override
        public int getViewTypeCount() {
            // A single type is enough because all three looks share widget_device_item.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The id is the list position, so it follows the slot rather than the appliance.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {
            loadAppliances();
        }

        private void loadAppliances() {
            // Runs on create and on every data-change notification, taking whatever list
            // DeviceManager returns.
            appliances = DeviceManager.getInstance().getAppliances();
        }

        @Override
        public void onDestroy() {
            appliances.clear();
        }
    }

    /**
     * The icon string is parsed as a decimal index; non-numeric or null text throws
     * NumberFormatException and falls back to 1 for integer-type appliances, otherwise 0. Example:
     * "3" gives 3, and "x" on an integer-type appliance gives 1.
     */
    private int getDeviceLogoIndex(AwsAppliance appliance) {
        int deviceLogoIndex;
        try {
            deviceLogoIndex = Integer.valueOf(appliance.getDeviceIcon());
        } catch (NumberFormatException ex) {
            deviceLogoIndex = appliance.isIntegerType() ? 1 : 0;
        }

        return deviceLogoIndex;
    }
}
