/*
 * Singleton ShadowClient for the "P2" model only. Its public methods are named wrappers over the
 * base class's create, subscribe, unsubscribe, shadow requests and desired-state publishing, with
 * power and brightness as the keys.
 */
package com.cydavo.home.controller.help;

import com.cydavo.home.entities.AwsAppliance;

/**
 * AWS IoT client of the "P2" devices: power is "true"/"false", with a brightness level.
 */
public class AwsIotClient extends ShadowClient {
    private static AwsIotClient instance;

    private AwsIotClient() {
    }

    public static synchronized AwsIotClient getInstance() {
        if (instance == null) {
            instance = new AwsIotClient();
        }
        return instance;
    }

    @Override
    boolean follows(String modelName) {
        // The exact complement of AwsIotManager.follows, so each model belongs to exactly one
        // client.
        return "P2".equals(modelName);
    }

    /** Every shadow answer is parsed whole, hue and saturation included, so no screen shows levels never read. */
    public void setParseFlag(boolean parseFlag) {
    }

    public void createClient() {
        create();
    }

    public void subscribeTopics() {
        subscribe();
    }

    public void unsubscribeTopics() {
        unsubscribe();
    }

    public void scheduleShadowGet(long delayMillis) {
        requestShadows(delayMillis);
    }

    public boolean publishSwitch(AwsAppliance appliance, String value) {
        return publishDesired(appliance, KEY_POWER, value);
    }

    public boolean publishLevel(AwsAppliance appliance, int level) {
        // Brightness only; hue and saturation are published through AwsIotManager.
        return publishDesired(appliance, KEY_BRIGHTNESS, level);
    }
}
