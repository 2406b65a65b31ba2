/*
 * Entry point for update checks: it asks UpdateApi for the latest version info, decides whether to
 * show UpdateDialog, and reports one outcome code to the optional UpdateResultListener. The codes
 * are 1000 for bad input, request failure or missing data; 1003 when handleForceUpdate applies its
 * forced rule; 1002 when checkUpdate finds the version ignored; and 1001 once the normal dialog
 * has been attempted. Ignore flags are booleans in the "CYDAVO_CONFIG" preferences, keyed
 * IGNORE_UPDATE_ plus the version code, and they are written from the dialog's Not Now button. The
 * public static updateUrl and debug are global settings read by UpdateApi and the log helpers.
 */
package com.cydavo.online;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.http.e.ErrorMessages;
import com.cydavo.online.entity.UpdateVersionEntityRes;

/**
 * 版本更新检查入口。
 * 如果某个版本是强制更新的，直接弹出强制更新对话框，UpdateResultListener仍被回调；
 * 强制更新针对Version code 设置
 */


public class UpdateAgent {

    //请求url
    public static String updateUrl = "https://app.api.shop.example/".concat("app/appNewVersion");

    //用于debug信息
    public static boolean debug = false;

    /**
     * 将该版本号标记为忽略更新
     */
    public static void ignoreVersion(Context context, int code) {
        // With a null context the call only logs, and nothing is stored.
        if (null == context) {
            logError("context为空");
            return;
        }
        // Example: code 25 stores IGNORE_UPDATE_25 = true. No code here clears the flag again.
        context.getSharedPreferences("CYDAVO_CONFIG", Context.MODE_PRIVATE)
                .edit().putBoolean("IGNORE_UPDATE_" + code, true).apply();
        logDebug("版本code已忽略更新");
    }

    /**
     * Defaults to false, so a version with no stored flag counts as not ignored.
     */
    public static boolean isVersionIgnored(Context context, int code) {
        return context.getSharedPreferences("CYDAVO_CONFIG", Context.MODE_PRIVATE)
                .getBoolean("IGNORE_UPDATE_" + code, false);
    }

    /**
     * 判断是否有新版本需要更新 对话框按钮[Cancel][Update]
     * 如果有可用的更新且该版本未被忽略，会直接弹出对话框
     *
     * @param activity         上下文
     * @param lang             语言参数
     * @param resultListener   结果回调侦听器
     * @param actionListener 更新,取消操作回调侦听器
     */
    public static void checkUpdate(final Activity activity,
                                   final String lang,
                                   final UpdateResultListener resultListener,
                                   final UpdateActionListener actionListener) {
        // Bad input reports 1000 at once, before any network request is made.
        if (activity == null || TextUtils.isEmpty(lang)) {
            logError("context或者lang为空");
            if (null != resultListener)
                resultListener.onResult(1000, null);
            return;
        }
        UpdateApi.requestUpdateInfo(activity, lang, new ResponseCallback<InfoBaseJson<UpdateVersionEntityRes>>() {
            @Override
            public void onFailure(int re, String msg, InfoBaseJson<UpdateVersionEntityRes> response) {
                if (null != activity) {
                    logError(ErrorMessages.getErrorMessage(activity, re, msg));
                } else {
                    logError("版本更新请求----re:" + re + ",msg:" + msg);
                }
                // A failed request reports 1000 with no data.
                if (null != resultListener)
                    resultListener.onResult(1000, null);
            }

            @Override
            public void onSuccess(InfoBaseJson<UpdateVersionEntityRes> response) {
                if (null == activity || response == null || response.getData() == null) {
                    logError("context为空或者data为空");
                    if (null != resultListener)
                        resultListener.onResult(1000, null);
                    return;
                }
                logDebug(response.getData().toString());
                // The forced check runs before the ignore check, so a forced version is shown even
                // after the user ignored it. When it returns true it has already shown its own
                // dialog and reported 1003.
                if (handleForceUpdate(activity, response.getData(), resultListener, actionListener))
                    return;

                // Reached only for versions that are not forced. An ignored code reports 1002 with
                // the data and shows nothing.
                if (isVersionIgnored(activity, response.getData().getCode())) {
                    logDebug("版本" + response.getData().getCode() + "已经被设置忽略，此次更新请求不做处理");
                    if (null != resultListener)
                        resultListener.onResult(1002, response.getData());
                    return;
                }

                // An exception while building or showing the dialog is only logged, and 1001 is
                // still reported after it.
                try {
                    new UpdateDialog(activity, response.getData(), actionListener).show();
                } catch (Exception ex) {
                    logError("弹出更新界面出现异常");
                }
                if (null != resultListener)
                    resultListener.onResult(1001,
                            response.getData());
            }
        });

    }

    /**
     * Without an action listener, the dialog buttons just dismiss and download.
     */
    public static void checkUpdate(final Activity activity,
                                   final String lang,
                                   final UpdateResultListener listener) {
        checkUpdate(activity, lang, listener, null);
    }

    /**
     * 强制更新
     *
     * @param activity
     * @param lang
     * @param resultListener
     */
    public static void checkForceUpdate(final Activity activity,
                                        final String lang,
                                        final UpdateResultListener resultListener,
                                        final UpdateActionListener actionListener) {
        // Uses the same input guard and failure reporting as checkUpdate.
        if (activity == null || TextUtils.isEmpty(lang)) {
            logError("context或者lang为空");
            if (null != resultListener)
                resultListener.onResult(1000, null);
            return;
        }
        UpdateApi.requestUpdateInfo(activity, lang, new ResponseCallback<InfoBaseJson<UpdateVersionEntityRes>>() {
            @Override
            public void onFailure(int re, String msg, InfoBaseJson<UpdateVersionEntityRes> response) {
                if (null != activity) {
                    logError(ErrorMessages.getErrorMessage(activity, re, msg));
                } else {
                    logError("版本更新请求----re:" + re + ",msg:" + msg);
                }
                if (null != resultListener)
                    resultListener.onResult(1000, null);
            }

            @Override
            public void onSuccess(InfoBaseJson<UpdateVersionEntityRes> response) {
                if (null == activity || response == null || response.getData() == null) {
                    logError("context为空或者data为空");
                    if (null != resultListener)
                        resultListener.onResult(1000, null);
                    return;
                }
                logDebug(response.getData().toString());
                if (handleForceUpdate(activity, response.getData(), resultListener, actionListener))
                    return;

                // Unlike checkUpdate, this never reads the ignore flags. Clearing ignoreShow makes
                // UpdateDialog hide the ignore row for a version that is not forced, so it cannot
                // be ignored from this dialog.
                response.getData().setIgnoreShow(false);
                try {
                    new UpdateDialog(activity, response.getData(), actionListener).show();
                } catch (Exception ex) {
                    logError("弹出强制更新界面出现异常");
                }
                if (null != resultListener)
                    resultListener.onResult(1001,
                            response.getData());
            }
        });
    }

    public static void checkForceUpdate(final Activity activity,
                                        final String lang,
                                        final UpdateResultListener resultListener) {
        checkForceUpdate(activity, lang, resultListener, null);
    }

    /**
     * Returns true when it has fully handled the result (null data, or a forced update), and false
     * to let the caller go on. A null data value reports 1000.
     */
    private static boolean handleForceUpdate(final Context context,
                                             UpdateVersionEntityRes data,
                                             final UpdateResultListener resultListener,
                                             final UpdateActionListener actionListener) {
        if (data == null) {
            logError("UpdateVersionEntityRes为空");
            if (null != resultListener)
                resultListener.onResult(1000, null);
            return true;
        }
        int versionCode = UpdateUtils.getVersionCode(context);
        // Forced when forceUpdate is nonzero and the installed code is at most forceUpdate.
        // Example: with forceUpdate 30, installed 28 shows the dialog and reports 1003, and
        // installed 31 returns false. With a null context getVersionCode gives Integer.MAX_VALUE,
        // so nothing is ever forced.
        if (data.getForceUpdate() == 0 || versionCode > data.getForceUpdate()) {
            return false;
        }

        try {
            logDebug("进行强制更新");
            new UpdateDialog(context, data, actionListener).show();
        } catch (Exception ex) {
            logError("弹出强制更新界面出现异常");
        }
        if (null != resultListener)
            resultListener.onResult(1003,
                    data);
        return true;
    }

    /**
     * Both helpers print only while debug is true, under the tag "TTUpdateAgent", so errors are
     * silent too when debug is off.
     */
    protected static void logDebug(String s) {
        if (debug)
            Log.d("TTUpdateAgent", s);
    }

    protected static void logError(String s) {
        if (debug)
            Log.e("TTUpdateAgent", s);
    }

}
