// Stand-in for Huawei's SDK class com.huawei.hms.location.LocationSettingsResponse (HMS Core is not
// served).
package com.huawei.hms.location;

/**
 * The answer of a settings check that passed. The app reads nothing from it.
 */
public class LocationSettingsResponse {
}
