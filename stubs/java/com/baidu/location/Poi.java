/* Stand-in for the Baidu location SDK's com.baidu.location.Poi: a point of interest near a reported location. */
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
