package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Calls onAccountChanged on the fragment with the position captured at construction.
 */
public final class MainPageAccountChangeRunnable implements Runnable {
  public final MainPageFragment fragment;

  public final int position;

  public MainPageAccountChangeRunnable(MainPageFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public final void run() {
    this.fragment.onAccountChanged(this.position);
  }
}
