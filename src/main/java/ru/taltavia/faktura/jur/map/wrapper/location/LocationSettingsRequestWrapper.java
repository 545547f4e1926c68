/*
 * Abstract settings request whose buildRequest returns a LocationRequestWrapper.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

public abstract class LocationSettingsRequestWrapper {
    public abstract LocationRequestWrapper buildRequest();
}
