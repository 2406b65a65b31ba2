package com.cydavo.home.entities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default icon a grid cell gets when the device source gives none. */
@RunWith(RobolectricTestRunner.class)
public class AwsApplianceIconTest {

    @Test
    public void defaultIconFollowsModelAndServiceType() {
        assertEquals("13", icon("", "TTDeviceServiceTypeLightbulb0", "P2"));
        assertEquals("12", icon(null, "TTDeviceServiceTypeOutlet0", "P2"));
        assertEquals("9", icon("", "TTDeviceServiceTypeOutlet0", "O1US"));
        assertEquals("0", icon("", "TTDeviceServiceTypeOutlet0", "X9"));
        assertEquals("5", icon("5", "TTDeviceServiceTypeLightbulb0", "P2"));
    }

    private static String icon(String given, String serviceType, String model) {
        AwsAppliance appliance = new AwsAppliance();
        appliance.setModelName(model);
        appliance.setDeviceIcon(given, serviceType, model);
        return appliance.getDeviceIcon();
    }
}
