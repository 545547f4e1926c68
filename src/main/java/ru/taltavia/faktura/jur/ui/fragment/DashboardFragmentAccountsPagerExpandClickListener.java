/*
 * Toggles an expandable accounts section. A click rotates the arrow over 300 ms and toggles the
 * layout. About 100 ms later it applies a divider mode chosen from the layout's state after the
 * toggle.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;

public final class DashboardFragmentAccountsPagerExpandClickListener implements View.OnClickListener {

    public final View arrow;
    public final ExpandableLayout layout;

    public DashboardFragmentAccountsPagerExpandClickListener(View arrow, ExpandableLayout layout) {
        this.arrow = arrow;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        // Direction comes from the state before toggling: a collapsed layout (isExpanded false)
        // gets rotate(arrow, true, 300).
        AnimUtils.rotate(arrow, !layout.isExpanded, 300L);
        layout.toggle();
        // Dividers are switched after the toggle has started
        int showDividers = layout.isExpanded ? 0 : 2;
        layout.postDelayed(() -> layout.setShowDividers(showDividers), 100L);
    }
}
