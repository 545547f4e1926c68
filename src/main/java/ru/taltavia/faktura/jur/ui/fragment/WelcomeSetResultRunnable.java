package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public final class WelcomeSetResultRunnable implements Runnable {
    public final FragmentManager f$0;

    public WelcomeSetResultRunnable(FragmentManager fragmentManager) {
        this.f$0 = fragmentManager;
    }

    @Override
    public final void run() {
        // Sends an empty result under "welcome_tag", the same tag the welcome fragment is found
        // by.
        this.f$0.setFragmentResult("welcome_tag", Bundle.EMPTY);
    }
}
