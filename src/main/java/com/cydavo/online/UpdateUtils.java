/*
 * Helpers for the update flow: reading the installed version code, building the request parameter
 * map from manifest meta-data, and starting an update either through the store app or through
 * DownloadManager. downloadApk tries openMarket first. It downloads the APK only when Google Play
 * services is unavailable or the store intent cannot start.
 */
package com.cydavo.online;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cydavo.http.Hosts;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

public class UpdateUtils {


    /**
     * MAX_VALUE for a null context makes every forced comparison in UpdateAgent and UpdateDialog
     * false. Returning 0 when the package is not found makes any positive forceUpdate apply.
     */
    static int getVersionCode(Context context) {
        if (null == context)
            return Integer.MAX_VALUE;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    static void downloadApk(Context context, String url, String apkName) {
        if (null == context || TextUtils.isEmpty(url) || TextUtils.isEmpty(apkName)) {
            UpdateAgent.logError("context,url,apkName可能为空");
            return;
        }
        // If the store listing opened, no download is started.
        if (openMarket(context))
            return;
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // The server URL first passes through Hosts.url. Any exception while building or
            // enqueueing is only printed, and the caller gets no signal.
            Uri apkUri = Uri.parse(Hosts.url(url));
            DownloadManager.Request request = new DownloadManager.Request(apkUri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType("application/vnd.android.package-archive");
            // The APK is saved in the public Downloads directory under apkName, and a notification
            // stays after it completes.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);
            dm.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 启动market应用
     */
    private static boolean openMarket(Context context) {
        if (null == context)
            return false;

        // Anything other than a SUCCESS status from Play services falls back to the direct
        // download.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)!= ConnectionResult.SUCCESS)
            return false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This opens the store page for this app's own package and ignores the server-supplied
        // URL.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * 封装配置参数
     * @param context
     * @param lang
     * @return
     */
    static Map<String,String> buildAppParams(Context context, String lang) {
        // A null context yields an empty map, so the callers send no appName.
        if(null==context){
            return new HashMap<>();
        }
        Map<String, String> params = new HashMap<>();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The puts happen only after the lookup succeeds, so a failed lookup returns an empty
            // map.
            String appName = appInfo.metaData.getString("APP_NAME");
            String channelName = appInfo.metaData.getString("UMENG_CHANNEL");
            params.put("appName",appName); //应用名
            params.put("lang",lang); //语言
            params.put("code",getVersionCode(context)+""); //版本号
            params.put("channelName",channelName); //渠道
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return params;
    }
}
