/*
 * Marks the WelcomeFragment's enter step as finished and, if an exit was requested before that,
 * starts the exit animation now.
 */
package ru.taltavia.faktura.jur.ui.fragment;

public final class WelcomeEnterCompleteRunnable implements Runnable {
    public final WelcomeFragment fragment;

    public WelcomeEnterCompleteRunnable(WelcomeFragment welcomeFragment) {
        this.fragment = welcomeFragment;
    }

    @Override
    public final void run() {
        fragment.isEnterCompleted = true;
        if (fragment.isExitCalled) {
            fragment.runExitAnimation();
        }
    }
}
