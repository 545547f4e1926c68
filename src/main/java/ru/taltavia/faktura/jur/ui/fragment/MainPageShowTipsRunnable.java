/*
 * Runnable that shows the main-page tips for the position captured at construction.
 */
package ru.taltavia.faktura.jur.ui.fragment;

public final class MainPageShowTipsRunnable implements Runnable {
  public final MainPageFragment owner;
  public final int position;

  public MainPageShowTipsRunnable(MainPageFragment owner, int position) {
    this.owner = owner;
    this.position = position;
  }

  @Override
  public final void run() {
    // The tip step is corpCardTipStep once the corporate-card tips are marked shown, otherwise
    // step 1.
    owner.showTips(this.position, owner.isCorpCardTipsShown() ? owner.corpCardTipStep : 1);
  }
}
