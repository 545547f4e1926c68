/*
 * Asks the hint's ancestors to scroll so the whole hint plus Metrics.EDGE_MARGIN below it is on
 * screen, using a rectangle in the hint's own coordinates from its top-left corner.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.graphics.Rect;

import ru.taltavia.faktura.jur.utils.Metrics;

public final class ValidateControlScrollRunnable implements Runnable {
    private final ValidateControl control;

    public ValidateControlScrollRunnable(ValidateControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        int width = control.hint.getWidth();
        int height = control.hint.getHeight() + Metrics.EDGE_MARGIN;
        Rect bounds = new Rect(0, 0, width, height);
        control.hint.requestRectangleOnScreen(bounds, false);
    }
}
