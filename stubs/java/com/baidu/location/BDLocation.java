/*
 * Stand-in for the Baidu location SDK's fix (a device: the SDK is not served by any registry).
 */
package com.baidu.location;

public class BDLocation {

    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
