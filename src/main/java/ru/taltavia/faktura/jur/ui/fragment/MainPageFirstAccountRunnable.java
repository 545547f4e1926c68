/*
 * Runnable that reports position 0 to the main-page fragment's onAccountChanged when it runs.
 */
package ru.taltavia.faktura.jur.ui.fragment;

public final class MainPageFirstAccountRunnable implements Runnable {
  public final MainPageFragment owner;

  public MainPageFirstAccountRunnable(MainPageFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    this.owner.onAccountChanged(0);
  }
}
