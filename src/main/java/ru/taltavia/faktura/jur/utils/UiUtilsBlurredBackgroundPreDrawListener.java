/*
 * Gives a popup a frosted background on its first pre-draw pass. It draws the activity's decor
 * view into a small bitmap, with the popup root hidden so the popup is left out of the copy. It
 * then blurs the bitmap with two one-dimensional box passes and sets it as the root's background
 * under the colour layer. The root's visibility is changed only for the duration of that draw.
 */
package ru.taltavia.faktura.jur.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

/**
 * Once the popup root is laid out, gives it a blurred copy of the window behind it under the
 * given shadow colour. Without a window to copy only the colour is used.
 */
public final class UiUtilsBlurredBackgroundPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    /**
     * The copy is taken at 1/SCALE size and blurred over BLUR_RADIUS pixels of that size.
     */
    public static final int SCALE = 8;
    public static final int BLUR_RADIUS = 3;

    public final FragmentActivity activity;
    public final View root;
    public final int colorRes;

    public UiUtilsBlurredBackgroundPreDrawListener(FragmentActivity activity, View root, int colorRes) {
        this.activity = activity;
        this.root = root;
        this.colorRes = colorRes;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first makes the copy happen once; otherwise every frame would
        // recopy and blur the window.
        root.getViewTreeObserver().removeOnPreDrawListener(this);
        Drawable shadow = new ColorDrawable(UiUtils.getColor(colorRes));
        Bitmap blurred = copyBehind();
        // LayerDrawable draws its layers in array order, so the shadow colour is painted over the
        // blurred copy.
        root.setBackground(blurred == null ? shadow
                : new LayerDrawable(new Drawable[]{new BitmapDrawable(root.getResources(), blurred), shadow}));
        return true;
    }

    private Bitmap copyBehind() {
        // Before layout, or at zero size, there is nothing to copy, so only the colour is used.
        if (activity == null || activity.getWindow() == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        // A 1080 by 1920 root gives a 135 by 240 bitmap; a root narrower than 8 pixels still gets
        // width 1, because createBitmap rejects 0.
        int width = Math.max(1, root.getWidth() / SCALE);
        int height = Math.max(1, root.getHeight() / SCALE);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] location = new int[2];
        root.getLocationInWindow(location);
        // Scaling first and then translating maps a window point p to (p - location) / SCALE, so
        // the root's top-left corner lands at the bitmap origin.
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(-location[0], -location[1]);
        // The popup itself is left out of the copy.
        int visibility = root.getVisibility();
        root.setVisibility(View.INVISIBLE);
        decor.draw(canvas);
        root.setVisibility(visibility);

        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The row pass writes into pass and the column pass writes back into pixels, giving a 7 by
        // 7 box blur in pixels.
        blur(pixels, pass, width, height, true);
        blur(pass, pixels, width, height, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows or columns.
     */
    private static void blur(int[] src, int[] dst, int width, int height, boolean horizontal) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                    int xx = horizontal ? x + k : x;
                    int yy = horizontal ? y : y + k;
                    // Samples outside the bitmap are skipped, so at x = 0 only k from 0 to 3 count
                    // and n is 4.
                    if (xx >= 0 && yy >= 0 && xx < width && yy < height) {
                        int c = src[yy * width + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                // n is never 0, because k = 0 is always inside; each average is at most 255 and
                // fits its byte.
                dst[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
