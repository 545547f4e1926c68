package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class MainPageTransformer implements ViewPager.PageTransformer {
  public final MainPageFragment owner;

  public MainPageTransformer(MainPageFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void transformPage(View page, float position) {
    // Position corrected by the pager's left padding, so the visible page sits at zero
    float offset = position - (float) this.owner.accountPager.getPaddingLeft() / page.getWidth();
    // Pages drop and fade with distance. At offset 1 a page moves down a quarter of its height and
    // keeps half its opacity.
    page.setTranslationY(Math.abs(offset) * page.getHeight() / 4.0F);
    page.setAlpha(1.0F - Math.abs(offset) / 2.0F);
  }
}
