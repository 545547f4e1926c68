// Stand-in for Huawei's SDK class com.huawei.hms.location.LocationSettingsRequest (HMS Core is not
// served).
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The location requests whose settings SettingsClient checks.
 */
public class LocationSettingsRequest {
    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = Collections.unmodifiableList(new ArrayList<>(requests));
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }
}
