/*
 * Static wrappers for device endpoints: upload, list, bind, version check and delete. Each method
 * takes its URL from ApiUrls and builds a Gson TypeToken for the response type. Headers come from
 * the device session in the AccountManager singleton, not the account session that AccountApi
 * uses. Upload, bind and version check pass their request object straight to HttpRequests.post as
 * the body, while list and delete build a parameter map.
 */
package com.cydavo.home.api;

import com.google.gson.reflect.TypeToken;
import com.cydavo.home.app.ApiUrls;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.controller.HttpRequests;
import com.cydavo.home.entities.responses.DeviceRequestEntity;
import com.cydavo.home.entities.responses.DeviceResponseEntity;
import com.cydavo.home.entities.responses.DeviceVersionReq;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.ListBaseJson;
import com.cydavo.home.util.SessionUtils;
import com.cydavo.http.callback.ResponseCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Device
 */
public class DeviceApi {

    private static final String TAG = "DeviceApi";

    /**
     * Private so the class cannot be instantiated; all its members are static.
     */
    private DeviceApi() {
    }

    /**
     * Upload the client device information.
     */
    public static void uploadDevice(DeviceRequestEntity device, ResponseCallback<InfoBaseJson<DeviceResponseEntity>> listener, String tag) {
        final String url = ApiUrls.UPLOAD_DEVICE;
        // The TypeToken keeps InfoBaseJson<DeviceResponseEntity> intact so the reply payload is
        // parsed as a DeviceResponseEntity.
        final Type type = new TypeToken<InfoBaseJson<DeviceResponseEntity>>() {
        }.getType();
        Map<String, String> header = SessionUtils.buildRequestHeaders(AccountManager.getInstance().getDeviceSession());

        // The entity object itself is the body, not a map as in listDevices.
        HttpRequests.post(url, header, device, tag, type, listener);
    }

    /**
     * listDevices
     */
    public static void listDevices(String userId, ResponseCallback<ListBaseJson<DeviceResponseEntity>> listener, String tag) {
        final String url = ApiUrls.LIST_DEVICES;
        final Map<String, Object> params = new HashMap<>();
        // The user id comes from the caller here, whereas deleteDevice reads it from the current
        // account.
        params.put("userId", userId);
        // The reply is parsed as ListBaseJson of DeviceResponseEntity rather than InfoBaseJson.
        final Type type = new TypeToken<ListBaseJson<DeviceResponseEntity>>() {
        }.getType();
        HttpRequests.post(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getDeviceSession()), params, tag, type, listener);
    }

    /**
     * bindDevice
     */
    public static void bindDevice(DeviceRequestEntity bindDeviceEntity, ResponseCallback<InfoBaseJson> listener, String tag) {
        final String url = ApiUrls.BIND_DEVICE;
        // A raw InfoBaseJson with no type argument, so the payload is not bound to a specific
        // entity class.
        final Type type = new TypeToken<InfoBaseJson>() {
        }.getType();
        HttpRequests.post(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getDeviceSession()), bindDeviceEntity, tag, type, listener);
    }

    /**
     * checkDeviceVersion
     */
    public static void checkDeviceVersion(DeviceVersionReq req, ResponseCallback<InfoBaseJson> listener, String tag) {
        final String url = ApiUrls.DEVICE_VERSION;
        final Type type = new TypeToken<InfoBaseJson>() {
        }.getType();
        // Same header, response type and call shape as bindDevice; only the URL and body differ.
        HttpRequests.post(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getDeviceSession()), req, tag, type, listener);
    }

    /**
     * deleteDevice
     */
    public static void deleteDevice(int id, ResponseCallback<InfoBaseJson> listener, String tag) {
        final String url = ApiUrls.DELETE_DEVICE;
        final Map<String, Object> params = new HashMap<>();
        // Needs a signed-in user: a null getAccount() throws here before any request is sent. The
        // user id comes from the current account, not from a parameter as in listDevices.
        params.put("userId", AccountManager.getInstance().getAccount().getUuid());
        // The int id is boxed and sent under "iid"; for example, id 5 gives params {"userId":
        // <account uuid>, "iid": 5}.
        params.put("iid", id);
        final Type type = new TypeToken<InfoBaseJson>() {
        }.getType();
        HttpRequests.post(url, SessionUtils.buildRequestHeaders(AccountManager.getInstance().getDeviceSession()), params, tag, type, listener);
    }

}
