/*
 * Keeps two MQTT clients connected while the widget is in use. On creation it registers as a
 * device listener, attaches a status callback to each client, and then closes, rebuilds and
 * reconnects each one. When a client reports Connected, its callback moves to the main thread to
 * resubscribe topics and request shadows a second later. The primary helper's enabled flag is set
 * only there, and the widget checks it before sending commands. Connection failures reported by
 * DeviceManager rebuild only the client that matches the model name, and onDestroy detaches the
 * listener and both callbacks.
 */
package com.cydavo.home.widget.widgetLaunch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.cydavo.home.R;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.controller.help.AwsIotClient;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.ttutil.log.Logger;

import java.util.List;

public class AwsHelpService extends Service implements DeviceListener {
    private static final String TAG = "AwsHelpService";
    /**
     * String.hashCode is deterministic, so the notification id is the same int on every run.
     */
    private static final int NOTIFICATION_ID = AwsHelpService.class.getName().hashCode();
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the service,
     * which is the main thread; the posted runnables run there.
     */
    private Handler mainHandler = new Handler();
    private DeviceManager deviceController;
    /**
     * Kept as fields so onDestroy can remove the exact instances that were added.
     */
    private AWSIotMqttClientStatusCallback primaryCallback, secondaryCallback;
    private AwsIotManager primaryHelper;
    private AwsIotClient secondaryHelper;

    public AwsHelpService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder carries no methods, so a bound client gets no handle on the service.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The provider uses startForegroundService on API 26+, and such a service must call
        // startForeground soon after starting. On those versions the channel must also exist
        // before its notification is posted, so both happen first.
        if (Build.VERSION.SDK_INT >= 26) {
            // Create a new NotificationChannel with a unique ID
            NotificationChannel notificationChannel = new NotificationChannel("aws", "Koogeek HOME",
                    android.app.NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(getApplicationContext(), "aws").setSmallIcon(R.mipmap.ic_connection).build();
            startForeground(NOTIFICATION_ID, notification);
        }

        Logger.log("onCreate invoke");
        primaryHelper = AwsIotManager.getInstance();
        secondaryHelper = AwsIotClient.getInstance();
        deviceController = DeviceManager.getInstance();
        // Registered before initHelpers, so failure reports raised from init or the connects below
        // already reach this service.
        deviceController.addListener(this);
        initHelpers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        deviceController.removeListener(this);
        // Removing the callbacks stops the singleton clients from calling back into a destroyed
        // service.
        primaryHelper.removeStatusCallback(primaryCallback);
        secondaryHelper.removeStatusCallback(secondaryCallback);
        super.onDestroy();
    }

    /**
     * Each callback is added before its client connects, so the first Connected status is not
     * missed. Each client is disconnected before it is rebuilt, so an earlier session is closed
     * first.
     */
    private void initHelpers() {
        deviceController.init(this);
        primaryCallback = new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
                // Only Connected is acted on; other statuses and the throwable are ignored, and
                // retries go through onDeviceAmazonConnectedFail.
                if (status == AWSIotMqttClientStatus.Connected) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unsubscribing first makes every Connected event start from a fresh
                            // set of subscriptions.
                            primaryHelper.unsubscribeDeviceTopics();
                            primaryHelper.subscribeDeviceTopics();
                            primaryHelper.requestShadowsDelayed(1000);
                            // Set last, after subscribing and scheduling the shadow request. Until
                            // then, widget taps only show the connecting toast.
                            primaryHelper.enabled = true;
                        }
                    });
                }
            }
        };

        secondaryCallback = new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
                if (status == AWSIotMqttClientStatus.Connected) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            secondaryHelper.unsubscribeTopics();
                            secondaryHelper.subscribeTopics();
                            // Nothing here marks the secondary client ready; the widget's tap
                            // handling checks only the primary's flag.
                            secondaryHelper.scheduleShadowGet(1000);
                        }
                    });
                }
            }
        };

        primaryHelper.addStatusCallback(primaryCallback);
        secondaryHelper.addStatusCallback(secondaryCallback);
        primaryHelper.disconnect();
        primaryHelper.createMqttManager();
        primaryHelper.connect();
        secondaryHelper.disconnect();
        secondaryHelper.createClient();
        secondaryHelper.connect();
    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> appliances) {
        // Only logs; the widget itself reloads on DeviceManager's ACTION_DATA_CHANGE broadcast.
        Logger.error(TAG, "onDeviceDataChange");
    }

    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        Logger.error(TAG, "onDeviceRegisterReport");
    }

    @Override
    public void onDeviceAmazonConnectedFail(String modelName) {
        Logger.error(TAG, "onDeviceAmazonConnectedFail");
        // A "P2" model failure rebuilds only the secondary client and any other model rebuilds the
        // primary, using the same disconnect, create, connect order as initHelpers.
        if (modelName.equals("P2")) {
            secondaryHelper.disconnect();
            secondaryHelper.createClient();
            secondaryHelper.connect();
        } else {
            primaryHelper.disconnect();
            primaryHelper.createMqttManager();
            primaryHelper.connect();
        }
    }

    public class LocalBinder extends Binder {
    }
}
