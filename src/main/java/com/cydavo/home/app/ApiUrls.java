/*
 * Builds every cloud endpoint once by appending a path to a common base that is passed through
 * Hosts.url.
 */
package com.cydavo.home.app;

import com.cydavo.http.Hosts;

/**
 * The cloud's REST endpoints (AccountApi, DeviceApi).
 */
public final class ApiUrls {

    /**
     * Evaluated once when the class loads, so every constant below keeps whatever Hosts.url
     * returned at that moment.
     */
    private static final String BASE = Hosts.url("https://cloud.example/api/");

    public static final String LOGIN_WITH_TOKEN = BASE + "user/tokenLogin";
    public static final String LOGIN = BASE + "user/login";
    public static final String REGISTER = BASE + "user/register";
    public static final String ACCOUNT = BASE + "user/account";
    public static final String EMAIL_CODE = BASE + "user/emailCode";
    public static final String PASSWORD_CHANGE = BASE + "user/password";
    public static final String UPLOAD_DEVICE = BASE + "device/upload";
    public static final String LIST_DEVICES = BASE + "device/list";
    public static final String BIND_DEVICE = BASE + "device/bind";
    public static final String DEVICE_VERSION = BASE + "device/version";
    public static final String DELETE_DEVICE = BASE + "device/delete";

    /**
     * Holds constants only; the private constructor stops instances.
     */
    private ApiUrls() {
    }
}
