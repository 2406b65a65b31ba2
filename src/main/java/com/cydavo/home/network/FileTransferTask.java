/*
 * Runs an HTTP file transfer in the background method of HttpPostTask. doInBackground passes the
 * string params to performRequest, which picks download or upload by the mode fixed in the
 * constructor. A download reads the whole body into memory while publishing whole-percent strings;
 * these arrive in onProgressUpdate, are forwarded to the ProgressListener, and the file is written
 * only after the full body is read. An upload streams a local file as the POST body and returns
 * the status code and response text. A listener must be set before a download of known length
 * starts, because notifyProgress calls it directly.
 */
package com.cydavo.home.network;

import android.util.Log;

import com.cydavo.http.Hosts;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (mode 100) or uploads a local file to a device's firmware update endpoint (mode 110).
 */
public class FileTransferTask extends HttpPostTask {
    private static final String TAG = "FileTransferTask";

    private final int mode;
    private ProgressListener progressListener;
    /**
     * Taken from the response header and used only to scale progress; getContentLength() returns
     * -1 when the length is unknown, which turns progress reporting off.
     */
    private int contentLength;

    @Override
    protected HttpResult doInBackground(String... params) {
        return performRequest(params);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        notifyProgress(values);
    }

    public FileTransferTask(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Params are positional. Mode 100 takes the address, the local directory and the file name;
     * mode 110 takes a host, the local directory and the file name.
     */
    @Override
    protected HttpResult performRequest(String... params) {
        Log.i(TAG, "doing...");
        //download
        if (mode == 100) {
            try {
                return download(params[0], params[1], params[2]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mode == 110) {//upload
            return upload("http://" + params[0] + "/fwupdate", params[1], params[2]);
        }
        // Reached only after a failed download or with a mode other than 100 or 110; a cancelled
        // task then gets statusCode -100010 instead of null.
        if (isCancelled()) {
            HttpResult result = new HttpResult();
            result.statusCode = -100010;
            return result;
        }
        return null;
    }

    /**
     * download
     *
     * @param address 链接
     * @param path    本地保存路径
     * @param name    文件名
     * @throws IOException
     */
    private HttpResult download(String address, String path, String name) throws IOException {
        HttpURLConnection connection = null;
        URL url = new URL(Hosts.url(address));
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
        // Read before the body so readStream can turn bytes read into percentages.
        contentLength = connection.getContentLength();
        HttpResult result = new HttpResult();
        result.statusCode = connection.getResponseCode();
        // Only 2xx responses write a file; any other code still returns a result carrying that
        // status code.
        if (connection.getResponseCode() >= HttpURLConnection.HTTP_OK && connection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
            InputStream inputStream = connection.getInputStream();
            byte[] data = readStream(inputStream);
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, so the parent of path must already
                // exist.
                dir.mkdir();
            }
            // An existing file with this name is overwritten, because FileOutputStream truncates
            // by default.
            File file = new File(dir + File.separator + name);
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.close();
            if (inputStream != null)
                inputStream.close();
        }
        return result;
    }

    /**
     * 将输入流转换成字节数组
     *
     * @param inputStream 输入流
     * @return 字节数组
     * @throws IOException
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int temp, count = 0;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((temp = inputStream.read(buffer)) != -1) {
            count += temp;
            outputStream.write(buffer, 0, temp);
            if (contentLength > 0) {
                // Computed in long so 100 * count cannot overflow int on large files. For example,
                // 512000 of 2048000 bytes gives 25.
                int loadSize = (int) (100L * count / contentLength);
                this.publishProgress(String.valueOf(loadSize));
            }
        }
        outputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * notify progress
     */
    protected void notifyProgress(String... values) {
        // values[0] is the percent string that readStream published.
        super.onProgressUpdate(values);
        progressListener.onProgress(values[0]);
    }

    /**
     * upload
     *
     * @param actionUrl url
     * @param filePath  filePath
     * @param fileName  fileName
     */
    private HttpResult upload(String actionUrl, String filePath, String fileName) {
        StringBuilder result = new StringBuilder();
        HttpResult httpResult = new HttpResult();
        try {
            URL url = new URL(Hosts.url(actionUrl));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // The file bytes are sent as the raw request body, with no multipart boundaries or
            // part headers.
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            File file = new File(filePath, fileName);
            OutputStream outputStream = new DataOutputStream(con.getOutputStream());
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            int bytes = 0;
            byte[] buffer = new byte[1024];
            while ((bytes = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytes);
            }
            in.close();
            outputStream.flush();
            outputStream.close();
            httpResult.statusCode = con.getResponseCode();
            // Any code of 300 or above is thrown and caught below, so the result keeps that
            // statusCode but its body is never set. A 2xx other than 200 gets an empty body.
            if (con.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new Exception("HTTP Request is not success, Response code is " + con.getResponseCode());
            }
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
            httpResult.body = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResult;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }


    /**
     * Receives whole-percent strings such as "25", one per buffer read, while a download of known
     * length is in progress.
     */
    public interface ProgressListener {
        void onProgress(String value);
    }
}
