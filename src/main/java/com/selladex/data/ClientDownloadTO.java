/*
 * Describes one downloadable client build: name, version, OS, size, link and build number, all
 * held as strings.
 */
package com.selladex.data;

public class ClientDownloadTO {
    private String clientName;
    private String clientVersion;
    private String osName;
    /**
     * Size is free text; no unit or format is enforced here.
     */
    private String size;
    private String downloadLink;
    private String clientBuildNumber;

    public String getClientName() {
        return clientName;
    }

    /**
     * Setters return this so calls can be chained, for example new
     * ClientDownloadTO().setClientName(a).setOsName(b).
     */
    public ClientDownloadTO setClientName(String clientName) {
        this.clientName = clientName;

        return this;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public ClientDownloadTO setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;

        return this;
    }

    public String getOsName() {
        return osName;
    }

    public ClientDownloadTO setOsName(String osName) {
        this.osName = osName;

        return this;
    }

    public String getSize() {
        return size;
    }

    public ClientDownloadTO setSize(String size) {
        this.size = size;

        return this;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public ClientDownloadTO setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;

        return this;
    }

    public String getClientBuildNumber() {
        return clientBuildNumber;
    }

    /**
     * Unlike the other setters this returns void, so it can only end a chain.
     */
    public void setClientBuildNumber(String clientBuildNumber) {
        this.clientBuildNumber = clientBuildNumber;
    }
}
