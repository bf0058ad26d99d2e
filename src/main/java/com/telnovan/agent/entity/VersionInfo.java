/*
 * Update information for the app, filled field by field by UpdateOnlineApp from the server's
 * reply: name is the APK file name, url the download address, version the version name compared
 * with the installed one, and description the text shown in the update dialog.
 */
package com.telnovan.agent.entity;

public class VersionInfo {

    private String name;
    private String url;
    private String version;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
