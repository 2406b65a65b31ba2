/*
 * Sends Wi-Fi credentials to a device on its own local network in one POST, choosing the body
 * format and fixed address by deviceType. performRequest replaces the parent's action-based
 * request entirely. Its statusCode is not the HTTP code: it is 0 for a 200 reply, -1 for any other
 * outcome, or -100010 when the task was cancelled, and body stays null. postWithRetry makes up to
 * 15 attempts and pauses 1.5 seconds after connection refusals or timeouts. It gives up at once on
 * other I/O errors or any non-200 reply.
 */
package com.cydavo.home.network;

import android.util.Log;
import android.util.Pair;

import com.cydavo.home.entities.DeviceEntity;
import com.cydavo.http.Hosts;
import com.cydavo.ttutil.log.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WifiConfigTask extends HttpPostTask {
    private static final String TAG = "WifiConfigTask";

    private final int deviceType;

    @Override
    protected HttpResult doInBackground(String... params) {
        return performRequest(params);
    }

    /**
     * Uses the protected no-argument parent constructor, so the inherited action and retries stay
     * 0 and unused.
     */
    public WifiConfigTask(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    protected HttpResult performRequest(String... params) {
        Log.i(TAG, "doing...");

        // statusCode starts at 0 and stays there if URL encoding throws.
        HttpResult retval = new HttpResult();
        if (deviceType == DeviceEntity.TYPE_DEVICE_P2) {
            String body = null;
            try {
                // Form body: params are SSID, auth, security and password, each URL-encoded, so
                // SSID "A B" becomes ssid=A+B.
                body = String.format("ssid=%s&auth=%s&sec=%s&pass=%s",
                        URLEncoder.encode(params[0], "UTF-8"),   // SSID
                        URLEncoder.encode(params[1], "UTF-8"),
                        URLEncoder.encode(params[2], "UTF-8"),
                        URLEncoder.encode(params[3], "UTF-8"));  // Password

                ArrayList<Pair<String, String>> headers = new ArrayList<>();
                headers.add(new Pair<String, String>("Content-Type", "application/x-www-form-urlencoded"));
                retval.statusCode = postWithRetry(url_5733, body, headers);
                headers.clear();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        else if (deviceType == DeviceEntity.TYPE_DEVICE_LB3){
            String body = null;
            try {
                body = String.format("ssid=%s&auth=%s&sec=%s&pass=%s",
                        URLEncoder.encode(params[0], "UTF-8"),   // SSID
                        URLEncoder.encode(params[1], "UTF-8"),
                        URLEncoder.encode(params[2], "UTF-8"),
                        URLEncoder.encode(params[3], "UTF-8"));  // Password

                ArrayList<Pair<String, String>> headers = new ArrayList<>();
                headers.add(new Pair<String, String>("Content-Type", "application/x-www-form-urlencoded"));
                retval.statusCode = postWithRetry(url_esp32, body, headers);
                headers.clear();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        else if (deviceType == DeviceEntity.TYPE_DEVICE_LB2 || deviceType == DeviceEntity.TYPE_DEVICE_DM02CN) {
            // The JSON branches use only params[0] and params[3]. JSONObject.quote adds the
            // surrounding quotes and escapes, so a"b becomes "a\"b".
            String body = String.format("{\"ssid\":%s,\"pw\":%s}",
                    JSONObject.quote(params[0]),  // SSID
                    JSONObject.quote(params[3])); // Password

            ArrayList<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair<String, String>("Content-Type", "application/json"));
            retval.statusCode = postWithRetry(url_aws_esp32, body, headers);
            headers.clear();
        }
        else {
            String body = String.format("{\"ssid\":%s,\"passphrase\":%s}",
                    JSONObject.quote(params[0]),  // SSID
                    JSONObject.quote(params[3])); // Password

            ArrayList<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair<String, String>("Content-Type", "application/json"));
            retval.statusCode = postWithRetry(url_9u, body, headers);
            headers.clear();
        }

        // return user canceled error
        if (isCancelled()) {
            // Checked after the attempt, so a cancel at any point overrides the 0 or -1 from
            // postWithRetry.
            retval.statusCode = -100010;
        }

        return retval;
    }

    /**
     * Fixed local addresses, one per device family; each passes through Hosts.url before use.
     */
    private static final String url_9u = "http://192.168.10.1/network";
    private static final String url_5733 = "http://192.168.1.1";
    private static final String url_esp32 = "http://192.168.4.1/extra-config";
    private static final String url_aws_esp32 = "http://192.168.4.1:8080/wifi_config";

    private int postWithRetry(String urlStr, String body, ArrayList<Pair<String, String>> headers) {
        // retries-- > 0 gives 15 attempts. The check at the end of the loop returns -1 after the
        // last failed one.
        for (int retries = 15; retries-- > 0 && !isCancelled(); ) {
            try {
                URL url = new URL(Hosts.url(urlStr));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);

                // add headers to http header
                for (Pair<String, String> pair : headers) {
                    conn.setRequestProperty(pair.first, pair.second);
                }

                // The length is in UTF-8 bytes, not chars, so "é" counts as 2. This and
                // setDoOutput must be set before getOutputStream.
                conn.setFixedLengthStreamingMode(body.getBytes("UTF-8").length);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                osw.write(body);
                osw.flush();
                osw.close();

                // Getting the output stream already opened the connection, so this call adds
                // nothing.
                conn.connect();

                int responseCode = conn.getResponseCode();
                conn.disconnect();

                // Only exactly 200 counts; 204 or any other code returns -1 without a retry.
                if (responseCode == 200) {
                    Logger.info(TAG, String.format("HTTP POST %dB success", body.length()));
                    return 0;
                } else {
                    Logger.error(TAG, "HTTP POST fail");
                    return -1;
                }

            } catch (ConnectException e) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                Logger.info(TAG, "Not connected! retry=" + retries);
            } catch (SocketTimeoutException e) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                Logger.info(TAG, "SocketTimeoutException! retry=" + retries);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            if (retries == 0) {
                return -1;
            }
        }

        // Reached only when isCancelled ends the loop. performRequest then replaces this value
        // with the cancel code.
        return 0;
    }
}
