package ru.taltavia.faktura.jur.ui.fragment;

public final class MainPageShowTipsRunnable implements Runnable {
  public final MainPageFragment owner;
  public final int position;

  public MainPageShowTipsRunnable(MainPageFragment owner, int i) {
    this.owner = owner;
    this.position = i;
  }

  @Override
  public final void run() {
    MainPageFragment fragment = this.owner;
    // Starts at corpCardTipStep once corporate card tips were shown, otherwise at step 1.
    fragment.showTips(this.position, fragment.isCorpCardTipsShown() ? fragment.corpCardTipStep : 1);
  }
}
