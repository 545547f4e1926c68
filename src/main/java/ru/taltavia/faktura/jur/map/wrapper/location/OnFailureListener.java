/*
 * Provider-neutral failure callback that receives the exception raised by a failed location call.
 */
package ru.taltavia.faktura.jur.map.wrapper.location;

public interface OnFailureListener {
    void onFailure(Exception e);
}
