/*
 * Singleton ShadowClient for every model other than "P2". Besides wrappers for creating,
 * subscribing and requesting shadows, it publishes power, a level under a caller-given key, or hue
 * and saturation together in one update.
 */
package com.cydavo.home.controller.help;

import com.cydavo.home.entities.AwsAppliance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AWS IoT client of every device model except "P2": power is "1"/"0", with brightness, hue and
 * saturation levels.
 */
public class AwsIotManager extends ShadowClient {
    private static AwsIotManager instance;

    /** Set by the widget service once this client is connected and subscribed. */
    public boolean enabled;

    private AwsIotManager() {
    }

    public static synchronized AwsIotManager getInstance() {
        if (instance == null) {
            instance = new AwsIotManager();
        }
        return instance;
    }

    @Override
    boolean follows(String modelName) {
        return !"P2".equals(modelName);
    }

    /** Every shadow answer is parsed whole, hue and saturation included, so no screen shows levels never read. */
    public void setFullShadowParse(boolean fullShadowParse) {
    }

    public void createMqttManager() {
        create();
    }

    public void subscribeDeviceTopics() {
        subscribe();
    }

    public void unsubscribeDeviceTopics() {
        unsubscribe();
    }

    public void requestShadowsDelayed(long delayMillis) {
        requestShadows(delayMillis);
    }

    public boolean publishPowerState(AwsAppliance appliance, String powerState) {
        return publishDesired(appliance, KEY_POWER, powerState);
    }

    /** key is "brightnessLevel", "satuationLevel" or "hueLevel". */
    public boolean setLevel(AwsAppliance appliance, int level, String key) {
        // The key goes out as given, so it must be one of the spellings parseShadow reads, such as
        // "satuationLevel", to come back into the appliance.
        return publishDesired(appliance, key, level);
    }

    /** Hue in degrees, saturation in percent. */
    public boolean publishHueSaturation(AwsAppliance appliance, float[] hsv) {
        try {
            // Both values go into one desired object, so one message is sent. For example, hsv
            // {210.4, 0.756, …} sends hueLevel 210 and satuationLevel 76, because hsv[1] is
            // multiplied by 100 before rounding.
            return publishDesired(appliance, new JSONObject().put(KEY_HUE, Math.round(hsv[0]))
                    .put(KEY_SATURATION, Math.round(hsv[1] * 100)));
        } catch (JSONException e) {
            return false;
        }
    }
}
