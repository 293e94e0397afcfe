/*
 * Mutable holder of a name, a URL, a count starting at 0 and an enabled flag; name, url and count
 * are public, while enabled is reached only through its accessors.
 */
package com.rallevel.calendar.config;

public class StatusInfo {

    private boolean enabled;
    public String name;
    public String url;
    public int count = 0;

    public String getUrl() { return url; }
    public String getName() { return name; }
    public int getCount() { return count; }
    public boolean isEnabled() { return enabled; }

    public void setUrl(String url) { this.url = url; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setName(String name) { this.name = name; }
    public void setCount(int count) { this.count = count; }
}
