/*
 * Receives a version check's result code with the version information found.
 */
package com.cydavo.online;

import com.cydavo.online.entity.UpdateVersionEntityRes;

/**
 * 版本检查结果: 1000 无更新或请求失败, 1001 有更新, 1003 强制更新, 1002 该版本已忽略
 */
public interface UpdateResultListener {
    void onResult(int code, UpdateVersionEntityRes res);
}
