/*
 * Returns a WifiConfiguration for an SSID: the one the system already has saved under that name,
 * or else a new one whose key management, protocols and ciphers come from a WifiSecurity.
 * WifiSecurity.fromScanResult supplies both the security code and the raw capabilities string that
 * the build step reads. The helper keeps no state and asks the WifiManager again on every call.
 */
package com.cydavo.home.controller.help;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Finds the saved configuration of a Wi-Fi network, or builds one from the network's security.
 */
public class WifiConfigHelper {

    private WifiConfigHelper() {
    }

    /**
     * context is always dereferenced, and security is dereferenced only when no saved entry
     * matches, so both must be non-null on that path.
     */
    public static WifiConfiguration getOrCreateConfig(Context context, String ssid, WifiSecurity security) {
        // Saved configurations keep a plain-text SSID wrapped in double quotes, so MyNet is
        // compared as "MyNet".
        String quotedSsid = "\"" + ssid + "\"";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or a null list skips the lookup and goes straight to building.
        List<WifiConfiguration> configs = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (quotedSsid.equals(config.SSID)) {
                    // A saved entry is returned unchanged, and the security argument plays no part
                    // then.
                    return config;
                }
            }
        }

        // The built config is only returned; nothing here adds it to the WifiManager.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        String capabilities = security.capabilities == null ? "" : security.capabilities;
        switch (security.code) {
            case WifiSecurity.SECURITY_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                break;
            case WifiSecurity.SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                break;
            // This branch covers PSK, EAP and any other code. For example, "[WPA2-PSK-CCMP][ESS]"
            // gives WPA_PSK, protocol RSN and CCMP ciphers. WPA is not set because "WPA2-" does
            // not contain "WPA-". WPA is added only when a tag such as "[WPA-PSK-TKIP]" is
            // present.
            default:
                config.allowedKeyManagement.set(security.code == WifiSecurity.SECURITY_EAP
                        ? WifiConfiguration.KeyMgmt.WPA_EAP : WifiConfiguration.KeyMgmt.WPA_PSK);
                if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
                    config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                }
                if (capabilities.contains("WPA-")) {
                    config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                }
                if (capabilities.contains("CCMP")) {
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                }
                if (capabilities.contains("TKIP")) {
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                }
                break;
        }
        return config;
    }
}
