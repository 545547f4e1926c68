/*
 * Abstract location request configured through setters for the update interval, the fastest
 * interval and the priority.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

public abstract class LocationRequestWrapper {
    public abstract void setInterval(long interval);

    public abstract void setFastestInterval(long interval);

    public abstract void setPriority(int priority);
}
