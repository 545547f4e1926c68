/*
 * Provider-neutral camera state that exposes only the current zoom level.
 */
package ru.taltavia.faktura.jur.map.wrapper;

public abstract class CameraPosition {
    public abstract float zoom();
}
