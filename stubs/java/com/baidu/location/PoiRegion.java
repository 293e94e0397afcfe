/* Stand-in for the Baidu location SDK's com.baidu.location.PoiRegion: the named area a reported location lies in. */
package com.baidu.location;

public class PoiRegion {
    private final String name;

    public PoiRegion(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
