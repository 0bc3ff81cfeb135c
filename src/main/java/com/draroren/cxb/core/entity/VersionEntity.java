/*
 * Holds update information as strings: a version code, the local version, a download path, release
 * notes and a force-update flag. Comparing versionCode with localVersion and testing mustUpdate
 * are left to callers; the class only stores the values.
 */
package com.draroren.cxb.core.entity;

public class VersionEntity {

    /**
     * Kept as text, so comparing versions needs numeric parsing first; a plain string comparison
     * would put "10" before "9".
     */
    private String versionCode;
    private String localVersion;
    /** 安装包下载地址 */
    private String path;
    private String content;
    /** "1" 为强制更新 */
    private String mustUpdate;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }
}
