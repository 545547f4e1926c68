/*
 * Starts the fingerprint scan of the FingerprintView it was given by calling start() on that
 * view's scanFingerprint field when the runnable runs.
 */
package ru.taltavia.faktura.jur.ui.view;

/**
 * Запускает сканирование отпечатка у переданного FingerprintView
 */
public final class FingerprintScanRunnable implements Runnable {
    public final FingerprintView fingerprintView;

    public FingerprintScanRunnable(FingerprintView fingerprintView) {
        this.fingerprintView = fingerprintView;
    }

    @Override
    public final void run() {
        this.fingerprintView.scanFingerprint.start();
    }
}
