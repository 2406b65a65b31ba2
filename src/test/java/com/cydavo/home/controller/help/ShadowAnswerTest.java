/*
 * Drives two shadow clients, AwsIotManager and AwsIotClient, against ShadowService and checks how
 * their answers land in the AwsAppliance objects that DeviceManager holds. setUp seeds
 * DeviceManager with three devices whose appliances all start in STATE_LOADING. It then reconnects
 * both clients and subscribes only after both report Connected. A reported update settles only the
 * services it names, while a full shadow request settles the rest and marks a thing with no shadow
 * as not responding. Values a client publishes as desired are what the appliance reads back, even
 * over older reported ones.
 */
package com.cydavo.home.controller.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.ShadowService;
import com.cydavo.home.AppRun;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Shadow answers parsed into the appliances DeviceManager holds. */
@RunWith(RobolectricTestRunner.class)
public class ShadowAnswerTest {
    /**
     * Both fields are process-wide singletons, so settings such as the parse flag carry from one
     * test into the next unless setUp sets them again.
     */
    private final AwsIotManager p1 = AwsIotManager.getInstance();
    private final AwsIotClient p2 = AwsIotClient.getInstance();

    @Before
    public void setUp() throws Exception {
        // Clearing ShadowService first keeps shadows from an earlier test from answering for these
        // things.
        ShadowService.reset();
        // thing-gone never gets a reported shadow, which is what later leaves it in
        // STATE_NO_RESPONSE; brand-p2 is the device that p2 publishes to.
        DeviceManager.getInstance().refreshDevices(RuntimeEnvironment.getApplication(), Arrays.asList(
                device("thing-p1", "P1", "0", "1"), device("thing-gone", "P1", "0"), device("brand-p2", "P2", "0")));
        // Disconnecting before create and connect gives each test a new connection instead of one
        // left from the previous test.
        for (ShadowClient client : new ShadowClient[]{p1, p2}) {
            client.disconnect();
            client.create();
            client.connect();
        }
        AppRun.waitFor(() -> p1.getClientStatus() == AWSIotMqttClientStatus.Connected
                && p2.getClientStatus() == AWSIotMqttClientStatus.Connected);
        // Full parse is switched on here because the second test turns it off on the shared p1.
        p1.setFullShadowParse(true);
        p1.subscribeDeviceTopics();
        p2.subscribeTopics();
    }

    @Test
    public void updateSettlesNamedServicesAndWholeShadowSettlesAll() throws Exception {
        ShadowService.report("thing-p1", new JSONObject("{\"0\":{\"powerState\":\"1\",\"brightnessLevel\":40,"
                + "\"hueLevel\":120,\"satuationLevel\":80}}"));
        // The report names only service 0, so only that appliance leaves STATE_LOADING; service 1
        // of the same thing still reads loading below.
        AppRun.waitFor(() -> appliance("thing-p1", "0").getState() == AwsAppliance.STATE_NORMAL);
        AwsAppliance bulb = appliance("thing-p1", "0");
        assertTrue(bulb.isBoolValue());
        assertEquals(40, bulb.getIntValue());
        assertEquals(120, bulb.getIntHueLevel());
        assertEquals(80, bulb.getIntSatuationLevel());
        assertEquals(AwsAppliance.STATE_LOADING, appliance("thing-p1", "1").getState());

        // A zero delay asks for every shadow at once: service 1, absent from the report, settles
        // with isBoolValue false, and thing-gone, which has no shadow, becomes STATE_NO_RESPONSE.
        p1.requestShadowsDelayed(0);
        AppRun.waitFor(() -> appliance("thing-p1", "1").getState() == AwsAppliance.STATE_NORMAL
                && appliance("thing-gone", "0").getState() == AwsAppliance.STATE_NO_RESPONSE);
        assertFalse(appliance("thing-p1", "1").isBoolValue());
        // Publishing to an appliance in STATE_NO_RESPONSE is refused and returns false.
        assertFalse(p1.publishPowerState(appliance("thing-gone", "0"), "1"));
    }

    @Test
    public void desiredWinsOverReportedAndPartialParseFlagStillReadsColour() throws Exception {
        ShadowService.report("thing-p1", new JSONObject("{\"0\":{\"powerState\":\"1\",\"hueLevel\":10}}"));
        AppRun.waitFor(() -> appliance("thing-p1", "0").getIntHueLevel() == 10);
        // With full parse off, hue and saturation must still be read, which the hue check after
        // the power change confirms.
        p1.setFullShadowParse(false);
        // Hue 200 and saturation 0.5 from the array become desired hueLevel 200 and satuationLevel
        // 50 in the shadow, as asserted below.
        assertTrue(p1.publishHueSaturation(appliance("thing-p1", "0"), new float[]{200f, 0.5f, 1f}));
        assertTrue(p1.publishPowerState(appliance("thing-p1", "0"), "0"));
        // Once the power-off has come back, the appliance reflects the desired values, so its hue
        // reads 200 and not the reported 10.
        AppRun.waitFor(() -> !appliance("thing-p1", "0").isBoolValue());
        assertEquals(200, appliance("thing-p1", "0").getIntHueLevel());
        JSONObject desired = ShadowService.getShadow("thing-p1").getJSONObject("desired").getJSONObject("0");
        assertEquals(200, desired.getInt("hueLevel"));
        assertEquals(50, desired.getInt("satuationLevel"));

        // p2 has its own publish calls: a switch given as the text "true" and a separate level,
        // and both are read back into the brand-p2 appliance.
        assertTrue(p2.publishSwitch(appliance("brand-p2", "0"), "true"));
        assertTrue(p2.publishLevel(appliance("brand-p2", "0"), 100));
        AppRun.waitFor(() -> appliance("brand-p2", "0").getIntValue() == 100);
        assertTrue(appliance("brand-p2", "0").isBoolValue());
    }

    /**
     * Builds one appliance per service id, each sharing the device's thing and model and starting
     * in STATE_LOADING so that tests can wait for the first answer to change it; with no ids the
     * device has no appliances.
     */
    private static DeviceEntityForNew device(String thing, String model, String... serviceIds) {
        DeviceEntityForNew device = new DeviceEntityForNew();
        device.setApplianceId(thing);
        device.setModelName(model);
        for (String serviceId : serviceIds) {
            AwsAppliance appliance = new AwsAppliance();
            appliance.setApplianceId(thing);
            appliance.setServiceId(serviceId);
            appliance.setModelName(model);
            appliance.setState(AwsAppliance.STATE_LOADING);
            device.addAppliance(appliance);
        }
        return device;
    }

    /**
     * The appliance is looked up in DeviceManager on every call instead of being kept, so the wait
     * conditions always read the object the manager currently holds.
     */
    private static AwsAppliance appliance(String thing, String serviceId) {
        return DeviceManager.getInstance().getDevice(thing).getAppliance(serviceId);
    }

}
