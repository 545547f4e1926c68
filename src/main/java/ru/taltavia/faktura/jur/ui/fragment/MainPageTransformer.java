package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class MainPageTransformer implements ViewPager.PageTransformer {
  public final MainPageFragment owner;

  public MainPageTransformer(MainPageFragment owner) {
    this.owner = owner;
  }

  @Override
  public final void transformPage(View paramView, float paramFloat) {
    // Position corrected by the pager's left padding, so the visible page sits at zero
    float offset = paramFloat - (float) this.owner.accountPager.getPaddingLeft() / paramView.getWidth();
    // Pages drop and fade with distance. At offset 1 a page moves down a quarter of its height and
    // keeps half its opacity.
    paramView.setTranslationY(Math.abs(offset) * paramView.getHeight() / 4.0F);
    paramView.setAlpha(1.0F - Math.abs(offset) / 2.0F);
  }
}
