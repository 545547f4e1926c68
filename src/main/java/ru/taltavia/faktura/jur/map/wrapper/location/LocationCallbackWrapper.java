/*
 * Receives each location update from a client, already wrapped as LocationResultWrapper.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

public abstract class LocationCallbackWrapper {
    public abstract void onLocationResult(LocationResultWrapper locationResultWrapper);
}
