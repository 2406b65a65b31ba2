/*
 * Drives the device widget. Each update rebuilds the RemoteViews, registers a local receiver for
 * device data changes and starts AwsHelpService. The views open the app from the whole widget,
 * fill the grid from GridWidgetService and set one broadcast template for item taps. The same
 * class then receives system widget broadcasts, ACTION_DATA_CHANGE, which makes the grid reload,
 * and item taps marked by a data string that GridWidgetService fills in. A tap toggles the
 * appliance's power through the matching client, and rolls the value back and asks for a reconnect
 * if publishing fails.
 */
package com.cydavo.home.widget.widgetLaunch;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cydavo.home.R;
import com.cydavo.home.activities.SplashActivity;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.controller.help.AwsIotClient;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.ttutil.ToastUtils;

/**
 * Implementation of App Widget functionality.
 */
public class DeviceWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "DeviceWidgetProvider";
    /**
     * Reassigned on every callback because each broadcast may run on a new instance.
     */
    private Context appContext;
    // 系统每次更新或点击都会新建一个实例，只保留最后注册的那个，onDeleted 注销的也是它
    private static DeviceWidgetProvider registered;

    public DeviceWidgetProvider() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Drops the last registered instance and stops the connection service.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(registered);
        registered = null;
        context.stopService(new Intent(context, AwsHelpService.class));
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The receiver is registered before the service starts, so data changes from the new
        // connections are caught.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        appContext = context;
        registerReceiver(context);
        updateWidget(context, appWidgetManager);
        // On API 26+ a plain startService from the background is refused, so the foreground
        // variant is used; AwsHelpService answers it with startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(new Intent(context, AwsHelpService.class));
        } else {
            context.startService(new Intent(context, AwsHelpService.class));
        }
    }

    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceManager.ACTION_DATA_CHANGE);
        // Unregistering the previous holder before storing this one keeps at most one receiver.
        // Example: update 1 registers A; update 2 unregisters A and registers B; onDeleted later
        // removes B.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(registered);
        registered = this;
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    /**
     * Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so each update replaces the
     * existing ones. They stay separate because one is an activity intent and the other a
     * broadcast.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_device_aws);
        // 打开应用页面
        Intent appIntent = new Intent(context, SplashActivity.class);
        appIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // 加载布局的单机监听
        views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
        // 绑定gridview的数据源
        views.setRemoteAdapter(R.id.gridview, new Intent(context, GridWidgetService.class));
        // 点击gridview子项发送广播
        Intent launchIntent = new Intent();
        // The explicit component sends the template broadcast back to this provider. The template
        // has no action, so a tap arrives with no action and is routed by the data string from the
        // fill-in intent.
        launchIntent.setClass(context, DeviceWidgetProvider.class);
        launchIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent itemClickIntent = PendingIntent.getBroadcast(context, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.gridview, itemClickIntent);
        // 更新小部件
        ComponentName componentName = new ComponentName(context, DeviceWidgetProvider.class);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions such as update and delete to the overridden
        // methods.
        super.onReceive(context, intent);
        if (intent == null) return;
        appContext = context;
        String action = intent.getAction();
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case DeviceManager.ACTION_DATA_CHANGE:
                    AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
                    ComponentName componentName = new ComponentName(appContext, DeviceWidgetProvider.class);
                    int[] appWidgetIds = manager.getAppWidgetIds(componentName);
                    // This makes the factory's onDataSetChanged run, which reloads the appliances
                    // from DeviceManager.
                    manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.gridview);
                    break;
            }
        }
        if (TextUtils.isEmpty(dataString)) return;
        switch (dataString) {
            case "com.cydavo.home.touch.item":
                AwsAppliance appliance = intent.getParcelableExtra("key_aws_appliance");
                if (appliance == null) return;
                AwsIotManager awsIotManager = AwsIotManager.getInstance();
                // If the process was restarted, the static registration is gone; this restores it
                // and makes sure the service is running before the command is sent.
                registerReceiver(context);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(new Intent(context, AwsHelpService.class));
                } else {
                    context.startService(new Intent(context, AwsHelpService.class));
                }
                // The flag turns true only after the primary client's first Connected status;
                // until then the tap is dropped with a toast.
                if (!awsIotManager.enabled) {
                    ToastUtils.show(R.string.widget_connecting);
                    break;
                }
                AwsIotClient client = AwsIotClient.getInstance();

                int currentState = appliance.getState();
                // Example: an appliance in any state other than normal or loading is drawn as no
                // response; tapping it requests a reconnect for its model instead of toggling.
                if (currentState != AwsAppliance.STATE_NORMAL && currentState != AwsAppliance.STATE_LOADING) {
                    ToastUtils.show(R.string.widget_connecting);
                    DeviceManager.getInstance().reconnect(appliance.getModelName());
                    break;
                }
                // The value is flipped before publishing. "P2" models send "true"/"false" through
                // the secondary client and others send "1"/"0" through the primary. If the publish
                // returns false, the old value is restored and a reconnect is requested.
                Boolean state = !appliance.isBoolValue();
                appliance.setBoolValue(state);
                boolean published;
                if (appliance.getModelName().equals("P2")) {
                    published = client.publishSwitch(appliance, state ? "true" : "false");
                } else {
                    published = awsIotManager.publishPowerState(appliance, state ? "1" : "0");
                }
                if (!published) {
                    appliance.setBoolValue(!state);
                    DeviceManager.getInstance().reconnect(appliance.getModelName());
                }
                break;
        }
    }
}
