/*
 * Public-field holder for a force flag, version name, download URL and description.
 */
package com.rallevel.calendar.config;

public class UpdateConfig {
    public boolean forceUpdate;
    public String versionName;
    public String downloadUrl;
    public String description;
}
