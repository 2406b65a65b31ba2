/*
 * Holds a service name and host fixed at construction, plus public fields for model, manufacturer,
 * device id, version and thing.
 */
package com.cydavo.home.entities;

public class ScanConfiguredInfo {
	
	private String mServName;
	private String mHost;
	public String model = null;
	public String manufacturer = null;
	public String deviceId = null;
	public String version = null;
	public String thing = null;
	
	public ScanConfiguredInfo(String name, String host) {
		mServName = name;
		mHost = host;
	}
	
	public String getServiceName() {
		return mServName;
	}
	public String getHost() {
		return mHost;
	}
	
	/**
	 * True only when thing is non-null and non-empty.
	 */
	public boolean isConnectedToAmazon() {
		if(thing == null || thing.length() == 0) {
			return false;
		}
		return true;
	}
}
