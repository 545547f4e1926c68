// Stand-in for Huawei's SDK class com.huawei.hms.location.LocationRequest (HMS Core is not served).
package com.huawei.hms.location;

/**
 * How often and how precisely locations are wanted. Unset values keep the SDK's defaults. The
 * stand-in client reports each location set for the run whatever these values are.
 */
public class LocationRequest {
    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }
}
