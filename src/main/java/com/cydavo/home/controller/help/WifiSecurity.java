/*
 * Turns a scan result's capabilities string into one of four codes and keeps the raw string beside
 * it. Both fields are package-private, so WifiConfigHelper can read them when it builds a
 * configuration.
 */
package com.cydavo.home.controller.help;

import android.net.wifi.ScanResult;

/**
 * Security of a Wi-Fi access point, read from the capabilities of its scan result.
 */
public class WifiSecurity {
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    final int code;
    final String capabilities;

    private WifiSecurity(int code, String capabilities) {
        this.code = code;
        this.capabilities = capabilities;
    }

    /**
     * result must be non-null; its capabilities are kept as they are, even when null.
     */
    public static WifiSecurity fromScanResult(ScanResult result) {
        return new WifiSecurity(getSecurityCode(result), result.capabilities);
    }

    /** 0 open, 1 WEP, 2 WPA/WPA2 personal, 3 enterprise. */
    public static int getSecurityCode(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // The first match wins, so WEP is tested first and PSK beats EAP when both appear.
        // "[WPA2-EAP-CCMP]" gives 3, and a string with none of the tags gives 0.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }
}
