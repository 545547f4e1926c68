package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Calls onAccountChanged on the listener's fragment with the position captured at construction.
 */
public final class MainPageAccountChangeRunnable implements Runnable {
  public final MainPageFragment.AccountChangeListener listener;

  public final int position;

  public MainPageAccountChangeRunnable(MainPageFragment.AccountChangeListener listener, int position) {
    this.listener = listener;
    this.position = position;
  }

  @Override
  public final void run() {
    MainPageFragment fragment = this.listener.fragment;
    fragment.onAccountChanged(this.position);
  }
}
