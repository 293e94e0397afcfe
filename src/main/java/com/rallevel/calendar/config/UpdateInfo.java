/*
 * Receives version, description and download URL through the setters UpdateChecker calls.
 */
package com.rallevel.calendar.config;

public class UpdateInfo {
    public void setVersion(String version) {
    }

    public void setDescription(String desc) {
    }

    public void setDownloadUrl(String downurl) {
    }
}
