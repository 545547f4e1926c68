/*
 * Image view that shows the scan_fingerprint animated vector and starts it 50 ms after
 * construction. Its background color is changed by animating from the last color set to a new one.
 * The show, tick and cross drawables are loaded into locals in the constructor.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FingerprintView extends AppCompatImageView {
	public AnimatedVectorDrawable scanFingerprint;
	public int backgroundColor;

	public FingerprintView(Context context, AttributeSet attr) {
		super(context, attr);

		final Context ctx = getContext();
		backgroundColor = ContextCompat.getColor(ctx, R.color.circle_default);

		AnimatedVectorDrawable showFingerprint = (AnimatedVectorDrawable) ctx.getDrawable(R.drawable.show_fingerprint);
		scanFingerprint = (AnimatedVectorDrawable) ctx.getDrawable(R.drawable.scan_fingerprint);
		AnimatedVectorDrawable fingerprintToTick = (AnimatedVectorDrawable) ctx.getDrawable(R.drawable.fingerprint_to_tick);
		AnimatedVectorDrawable fingerprintToCross = (AnimatedVectorDrawable) ctx.getDrawable(R.drawable.fingerprint_to_cross);

		setImageDrawable(scanFingerprint);
		setCircleColor(UiUtils.getColor(R.color.circle_default));
		// The start is posted, so the animation begins after the constructor returns.
		postDelayed(() -> scanFingerprint.start(), 50);
	}

	/**
	 * ObjectAnimator finds the background's setColor(int) by reflection, so the background must
	 * provide one. backgroundColor is updated at once, so the next call animates from this target
	 * even if the current animation is still running.
	 */
	private void setCircleColor(int backgroundColorTo) {
		final Drawable background = getBackground();
		if (background != null) {
			ObjectAnimator.ofArgb(background, "color", backgroundColor, backgroundColorTo).start();
			backgroundColor = backgroundColorTo;
		}
	}
}
