/*
 * Three public strings, set by the constructor, that carry a platform, a version name and a
 * package name.
 */
package com.ralvelix.app.store.checkupdate;

/**
 * 检查更新的请求参数
 */
public class RequestUpdate {

    public String platform;
    public String versionName;
    public String packageName;

    public RequestUpdate(String platform, String versionName, String packageName) {
        this.platform = platform;
        this.versionName = versionName;
        this.packageName = packageName;
    }
}
