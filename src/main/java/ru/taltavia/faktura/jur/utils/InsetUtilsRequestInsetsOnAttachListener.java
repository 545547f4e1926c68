/*
 * The first time the view is attached to a window, requests a new insets dispatch and then
 * unregisters itself, so later attaches trigger nothing.
 */
package ru.taltavia.faktura.jur.utils;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class InsetUtilsRequestInsetsOnAttachListener implements View.OnAttachStateChangeListener {
    public final View view;

    public InsetUtilsRequestInsetsOnAttachListener(View view) {
        this.view = view;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        view.removeOnAttachStateChangeListener(this);
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
