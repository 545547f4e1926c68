/*
 * Fades a set of registered views each time the app bar's vertical offset changes. For each view
 * it reads the view's current top on screen and compares it with a threshold set by the owner. The
 * result of that comparison is passed to AnimUtils.fade with the short duration. The latest offset
 * is kept in a field for other code to read.
 */
package ru.taltavia.faktura.jur.ui.inner;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.utils.Metrics;

public class FadeScrollBehavior implements AppBarLayout.OnOffsetChangedListener {
	public final ArrayList<View> dependentViews = new ArrayList<>();
	/**
	 * Reused buffer for getLocationOnScreen, so no array is allocated on each offset callback.
	 */
	public final int[] viewLocation = new int[2];
	public static final int OFFSET = Metrics.dpToPx(4);
	/**
	 * A screen y coordinate set by the owner; it stays 0 until assigned.
	 */
	public int threshold;
	public int verticalOffset;

	public FadeScrollBehavior() {
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		this.verticalOffset = verticalOffset;

		for (View child : dependentViews) {
			child.getLocationOnScreen(viewLocation);
			// Element 1 holds the view's top in screen pixels. Views whose top is above the
			// threshold get the opposite fade state from views at or below it.
			AnimUtils.fade(child, viewLocation[1] < threshold, false, AnimUtils.SHORT_DURATION);
		}
	}
}
