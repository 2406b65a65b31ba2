/*
 * Holds one version check answer behind getters; ignoreShow alone can be changed, and it starts
 * true.
 */
package com.cydavo.online.entity;

/**
 * appNewVersion 返回的版本信息
 */
public class UpdateVersionEntityRes {
    private String version;
    private String size;
    private String description;
    private int code;
    private String url;
    private String apkName;
    private int forceUpdate;
    private boolean ignoreShow = true;

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public String getApkName() {
        return apkName;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public boolean isIgnoreShow() {
        return ignoreShow;
    }

    public void setIgnoreShow(boolean ignoreShow) {
        this.ignoreShow = ignoreShow;
    }

    @Override
    public String toString() {
        // Gives version, code, forceUpdate and url only; size, description, apkName and ignoreShow
        // are left out.
        return "version=" + version + ", code=" + code + ", forceUpdate=" + forceUpdate + ", url=" + url;
    }
}
