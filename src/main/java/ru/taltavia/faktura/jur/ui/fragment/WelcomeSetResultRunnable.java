/*
 * Posts an empty fragment result under the key "welcome_tag" through the given FragmentManager, so
 * any listener registered for that key is notified.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public final class WelcomeSetResultRunnable implements Runnable {
    public final FragmentManager fragmentManager;

    public WelcomeSetResultRunnable(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void run() {
        // Bundle.EMPTY carries no data, so only the arrival of the result matters to the receiver.
        this.fragmentManager.setFragmentResult("welcome_tag", Bundle.EMPTY);
    }
}
