/*
 * Checks that setDeviceIcon picks a default icon from the service type for a P2 model when the
 * given icon is empty or null.
 */
package com.cydavo.home.entities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The default icon a P2 grid cell gets when the device source gives none. */
@RunWith(RobolectricTestRunner.class)
public class AwsApplianceIconTest {

    @Test
    public void p2IconFollowsServiceType() {
        // Empty and null given icons both fall back, and the lightbulb and outlet types map to
        // different values.
        assertEquals("13", icon("", "TTDeviceServiceTypeLightbulb0", "P2"));
        assertEquals("12", icon(null, "TTDeviceServiceTypeOutlet0", "P2"));
    }

    private static String icon(String given, String serviceType, String model) {
        AwsAppliance appliance = new AwsAppliance();
        appliance.setDeviceIcon(given, serviceType, model);
        return appliance.getDeviceIcon();
    }
}
