/*
 * Runs one HTTP request per task on an AsyncTask background thread and hands the status and reply
 * text to a ResponseCallback on the main thread. The action code given at construction picks,
 * inside performRequest, the URL, method, body and connect timeout from the positional params
 * passed to execute. Form bodies are built by buildQuery, while some actions send a param or a
 * JSON string unchanged. The request is then tried up to retries times, and deliverResult turns a
 * missing result into code -1 with failMessage. setCallback must be called before the task
 * finishes for anything to be delivered, and release detaches the callback and cancels the task.
 */
package com.cydavo.home.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.cydavo.home.app.HomeApplication;
import com.cydavo.http.Hosts;
import com.cydavo.ttutil.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostTask extends AsyncTask<String, String, HttpResult> {
    private final String TAG = "HttpPostAsyncTask";

    /**
     * Set through setCallback and cleared by release; deliverResult does nothing while it is null.
     */
    private ResponseCallback callback;
    private int action;
    /**
     * Attempts left. performRequest decrements it on every pass and sets it to 0 on non-network
     * errors, so a task instance runs its request loop only once.
     */
    private int retries;
    /**
     * Text passed along with code -1 when performRequest returns null.
     */
    private String failMessage = "Fail";

    @Override
    protected HttpResult doInBackground(String... params) {
        return performRequest(params);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        deliverResult(result);
    }

    public interface ResponseCallback {
        void onResult(int responseCode, String result);
    }

    /**
     * The Context is not stored. retries counts attempts, so 3 allows the first try plus two
     * retries.
     */
    public HttpPostTask(Context context, int action, int retries) {
        this.action = action;
        this.retries = retries;
    }

    /**
     * Defaults to a single attempt with no retry.
     */
    public HttpPostTask(Context context, int action) {
        this(context, action, 1);
    }

    /**
     * Leaves action and retries at 0; WifiConfigTask uses this and overrides performRequest
     * entirely.
     */
    protected HttpPostTask() {

    }

    /**
     * params is positional and its layout depends on action. For example, action 3 expects email
     * then password, and action 1 expects deviceId, modelName, friendlyName, friendlyDescription
     * and userEmail. Too few params throw ArrayIndexOutOfBoundsException before any network work.
     * Returns null for an unknown action, a JSON build failure or when no attempt gets a reply.
     */
    protected HttpResult performRequest(String... params) {
        String url = null;
        String method = null;   // GET or POST
        String body = null;     // for POST only
        HashMap<String, String> publicParams = new HashMap<>();
        // Stays at 60 seconds only for the branches that do not lower it, actions 11 and 82.
        int connectTimeout = 60000;

        // Default headers for every action; action 15 replaces them.
        final ArrayList<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<String, String>("Accept-Charset", "UTF-8"));
        headers.add(new Pair<String, String>("Connection", "Close"));

        // Each branch sets url and method. body stays null for the GET branches, so nothing is
        // written to those connections.
        if (action == 3) {
            // sign in
            url = "https://cloud.example/iot/registry/signin.php";
            publicParams.put("email", params[0]);
            publicParams.put("pass", params[1]);

            method = "POST";
            body = buildQuery(publicParams);
            connectTimeout = 10000;

            Logger.info(TAG, "HTTP POST url=" + url);
        }
        else if (action == 0) {
            // sign up
            url = "https://cloud.example/iot/registry/register_user.php";
            publicParams.put("name", params[0]);    // user name
            publicParams.put("email", params[1]);
            publicParams.put("pass", params[2]);

            method = "POST";
            body = buildQuery(publicParams);
            connectTimeout = 10000;
        }
        else if (action == 1) {
            url = "https://cloud.example/iot/registry/register_device.php";
            publicParams.put("deviceId", params[0]);
            publicParams.put("modelName", params[1]);
            publicParams.put("friendlyName", params[2]);
            publicParams.put("friendlyDescription", params[3]);
            publicParams.put("userEmail", params[4]);

            method = "POST";
            body = buildQuery(publicParams);
            connectTimeout = 10000;
        }
        else if (action == 2) {
            url = "https://cloud.example/iot/registry/register_device.php";
            // The caller supplies the finished body, which is sent unchanged.
            body = params[0];
            connectTimeout = 10000;

            method = "POST";
        }
        else if (action == 4) {
            url = "https://cloud.example/iot/registry/deregister_device.php";
            publicParams.put("deviceId", params[0]);
            publicParams.put("modelName", params[1]);
            publicParams.put("userEmail", params[2]);

            method = "POST";
            body = buildQuery(publicParams);
            connectTimeout = 10000;
        }
        else if (action == 5) {
            url = "https://cloud.example/iot/registry/discover_device_user.php";
            publicParams.put("userEmail", params[0]);

            method = "POST";
            body = buildQuery(publicParams);
            connectTimeout = 10000;
        }
        else if (action == 6) {
            url = "https://cloud.example/iot/registry/update_device.php";
            publicParams.put("deviceId", params[0]);
            publicParams.put("modelName", params[1]);
            publicParams.put("friendlyName", params[2]);
            publicParams.put("friendlyDescription", params[3]);
            publicParams.put("userEmail", params[4]);

            method = "POST";
            body = buildQuery(publicParams);
            connectTimeout = 10000;
        }
        else if (action == 7) {
            url = "https://cloud.example/iot/registry/update_device.php";
            body = params[0];
            connectTimeout = 10000;

            method = "POST";
        }
        else if (action == 11) {
            // params[0] is inserted as the host part of a plain HTTP URL.
            url = "http://" + params[0] + "/aws-info";
            Logger.info(TAG, "HTTP GET url=" + url);

            method = "GET";
        }
        else if (action == 12) {
            url = "http://" + params[0] + "/aws-info";
            Logger.info(TAG, "HTTP GET url=" + url);

            method = "GET";
            connectTimeout = 10000;
        }
        else if (action == 9) {
            url = "http://" + params[0] + "/aws-config";
            Logger.info(TAG, "url=" + url);

            // JSONObject escapes both values. On failure the task returns null, so the callback
            // gets -1 with failMessage.
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("thing", params[1]);
                jobj.put("bin", params[2]);
                body = jobj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            method = "POST";
            connectTimeout = 10000;
        }
        else if (action == 10) {
            url = "http://" + params[0] + "/aws-unconfig";
            Logger.info(TAG, "url=" + url);

            body = params[1];

            method = "POST";
            connectTimeout = 10000;
        }
        else if (action == 8) {
            String productModel = params[0];
            url = "https://cloud.example/ota/" + productModel + "_Release.json";
            // The debug flag only switches which file name is fetched.
            if (HomeApplication.debugEnabled) {
                url = "https://cloud.example/ota/" + productModel + "_Debug.json";
            }

            Logger.debug(TAG, "url=" + url);

            method = "GET";
            connectTimeout = 10000;
        }
        else if (action == 80) {
            String productModel = params[0];
            url = "https://raw.githubusercontent.com/example-dev/firmware/master/" + productModel
                    + "/release_" + productModel + ".json";
            if (HomeApplication.debugEnabled) {
                url = "https://raw.githubusercontent.com/example-dev/firmware/master/" + productModel
                        + "/debug_" + productModel + ".json";
            }

            Logger.debug(TAG, "url=" + url);

            method = "GET";
            connectTimeout = 10000;
        }
        else if (action == 81) {
            String productModel = params[0];
            if (HomeApplication.debugEnabled) {
                url = "https://raw.githubusercontent.com/example-dev/LB3/master/LB3_debug.json";
            }
            else {
                url = "https://raw.githubusercontent.com/example-dev/LB3/master/LB3_release.json";
            }

            Logger.debug(TAG, "url=" + url);

            method = "GET";
            connectTimeout = 10000;
        }
        else if (action == 82) {
            String productModel = params[0];
            url = "https://downloads.example/software/update/FWDetail/" + productModel + "_Release.txt";
            if (HomeApplication.debugEnabled) {
                url = "https://downloads.example/software/update/FWDetail/" + productModel + "_Debug.txt";
            }

            Logger.debug(TAG, "url=" + url);

            method = "GET";
        }
        else if (action == 13) {
            url = "http://" + params[0] + "/aws-fwupdate";
            Logger.debug(TAG, "url=" + url);
            body = params[1];

            connectTimeout = 10000;
            method = "POST";
        }
        else if (action == 15) {
            url = "http://" + params[0] + ":8080/fw_url_update";
            body = String.format("{\"url\":\"%s\"}", params[1]);

            // Drops the default Accept-Charset and Connection headers, so this request carries
            // only Content-Type. params[1] goes into the JSON string without escaping.
            headers.clear();
            headers.add(new Pair<String, String>("Content-Type", "application/json"));

            Logger.debug(TAG, "url=" + url);

            connectTimeout = 10000;
            method = "POST";
        }
        else if (action == 14) {
            url = "http://" + params[0] + "/fwupdate";
            Logger.debug(TAG, "url=" + url);
            body = params[1];

            connectTimeout = 10000;
            method = "POST";
        }
        else {
            Logger.error(TAG, "Undefined action");
            return null;
        }

        HttpResult retval = null;
        // Post-decrement with a cancel check: retries 2 gives at most two attempts, and
        // cancellation stops the loop before the next one.
        while (retries-- > 0 && !isCancelled()) {
            try {
                // The target string passes through Hosts.url before parsing, so the address
                // contacted is whatever that call returns.
                URL myUrl = new URL(Hosts.url(url));
                HttpURLConnection conn;
                if (myUrl.getProtocol().equals("http")) {
                    conn = (HttpURLConnection) myUrl.openConnection();
                }
                else {
                    conn = (HttpsURLConnection) myUrl.openConnection();
                }

                conn.setRequestMethod(method);
                // Output must be enabled before getOutputStream is called to write the body.
                if (method.equals("POST")) {
                    conn.setDoOutput(true);
                }

                // add headers to http header
                for (Pair<String, String> pair : headers) {
                    conn.setRequestProperty(pair.first, pair.second);
                }

                conn.setReadTimeout(40000);
                conn.setConnectTimeout(connectTimeout);

                // Starts the query
                conn.connect();

                // The body is written as UTF-8 bytes, and only for branches that set one.
                if (body != null) {
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    os.write(body.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                }

                HttpResult result = new HttpResult();
                result.statusCode = conn.getResponseCode();

                StringBuilder sb = new StringBuilder();
                InputStream stream;

                // 2xx replies are read from the input stream. Any other reply, for example 404, is
                // read from the error stream, so the caller still gets the server's text along
                // with the status.
                if (conn.getResponseCode() >= HttpURLConnection.HTTP_OK
                        && conn.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
                    stream = new BufferedInputStream(conn.getInputStream());
                }
                else {
                    stream = new BufferedInputStream(conn.getErrorStream());
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String inputStr;

                // readLine drops line terminators and the lines are appended without separators,
                // so a multi-line reply arrives as one joined line.
                while ((inputStr = reader.readLine()) != null) {
                    sb.append(inputStr);
                }
                reader.close();
                stream.close();

                result.body = sb.toString();
                retval = result;
                conn.disconnect();
                // Any HTTP reply, including 4xx and 5xx, counts as a result and ends the loop.
                break;

            } catch (UnknownHostException e) {
                waitAndLogRetry(e, url, retries);
            } catch (ConnectException e) {
                waitAndLogRetry(e, url, retries);
            } catch (SocketException e) {
                waitAndLogRetry(e, url, retries);
            } catch (SocketTimeoutException e) {
                waitAndLogRetry(e, url, retries);
            } catch (MalformedURLException e) {
                Logger.error(TAG, "MalformedURL=" + url);
                // Ends the loop at once. retval is still null, so the caller gets -1.
                retries = 0;
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Logger.error(TAG, "conn.getInputStream fail");
                retries = 0;
            } catch (IOException e) {
                e.printStackTrace();
                retries = 0;
            }
        }


        return retval;
    }

    /**
     * retries is the count left after the current attempt, so the log shows the tries remaining.
     * An interrupt from cancel(true) cuts the sleep short, and the loop then stops on isCancelled.
     */
    void waitAndLogRetry(Exception e, String url, int retries) {
        try {
            Thread.sleep(2000);
            Logger.info(TAG, e.getClass().toString() + " retry=" + retries
                    + " url=" + url);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    protected void deliverResult(HttpResult result) {
        // A cancelled or released task delivers nothing.
        if (callback == null || isCancelled()) {
            return;
        }

        if (result != null) {
            callback.onResult(result.statusCode, result.body);
        } else {
            callback.onResult(-1, failMessage);
        }
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the callback first so that a result finishing meanwhile is dropped, then cancels with
     * interruption to cut short any retry sleep.
     */
    public void release() {
        if (callback != null) {
            callback = null;
            cancel(true);
        }
    }

    private static String buildQuery(HashMap<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }

        String value;
        StringBuilder query = new StringBuilder();
        String encoding = "UTF-8";

        for (String key : params.keySet()) {
            try {
                value = URLEncoder.encode(params.get(key), encoding);
                query.append(key).append("=").append(value).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        value = query.toString();
        // Removes the trailing & left by the loop.
        return value.substring(0, value.length() - 1);
    }

}
