package ru.taltavia.faktura.jur.ui.fragment;

public final class WelcomeEnterCompleteRunnable implements Runnable {
    public final WelcomeFragment f$0;

    public WelcomeEnterCompleteRunnable(WelcomeFragment welcomeFragment) {
        this.f$0 = welcomeFragment;
    }

    @Override
    public final void run() {
        WelcomeFragment welcomeFragment = this.f$0;
        // If exit was requested while the enter step ran, the exit animation starts now.
        welcomeFragment.isEnterCompleted = true;
        if (welcomeFragment.isExitCalled) {
            welcomeFragment.runExitAnimation();
        }
    }
}
