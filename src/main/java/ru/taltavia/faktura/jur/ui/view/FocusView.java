/*
 * Full-size overlay that covers the screen with tip_background_dim_color and leaves a circular
 * hole over focusedView. The hole is centered on that view, moved down by shiftY, and its radius
 * is the view's full width. setFocusedView must be called before the first draw, because onDraw
 * reads the view without a null check.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FocusView extends View {
	public final Paint transparentPaint;
	public View focusedView;
	public final int[] location = new int[2];
	public final Path path;
	public final Paint backgroundPaint;
	public int shiftY;

	public FocusView(Context context) {
		super(context, null, 0);
		transparentPaint = new Paint();
		transparentPaint.setColor(Color.TRANSPARENT);
		transparentPaint.setStrokeWidth(10);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.TRANSPARENT);
		backgroundPaint.setStrokeWidth(10);
		path = new Path();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		path.reset();
		// Screen coordinates are used directly as canvas coordinates, so the hole lines up only
		// when the overlay's top-left corner is at the screen origin.
		focusedView.getLocationOnScreen(location);
		float centerX = location[0] + (focusedView.getWidth() / 2f);
		float centerY = location[1] + (focusedView.getHeight() / 2f);
		float holeCenterY = centerY + shiftY;
		// The radius is the full width, so a view 100 px wide gets a hole 200 px across.
		float radius = focusedView.getWidth();
		path.addCircle(centerX, holeCenterY, radius, Path.Direction.CW);
		// INVERSE_EVEN_ODD makes the path cover everything outside the circle. Clipping to it
		// limits drawColor to that area, which leaves the hole undimmed.
		path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		canvas.drawCircle(centerX, holeCenterY, radius, transparentPaint);
		canvas.drawPath(path, backgroundPaint);
		canvas.clipPath(path);
		int color = UiUtils.getColor(R.color.tip_background_dim_color);
		canvas.drawColor(color);
	}

	public void setFocusedView(View view) {
		focusedView = view;
	}

	public void setVerticalShift(int shiftY) {
		this.shiftY = shiftY;
	}
}
