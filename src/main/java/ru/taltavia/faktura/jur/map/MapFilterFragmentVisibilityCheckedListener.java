/*
 * Shows the given view while a compound button is checked, and removes it from the layout with
 * GONE while it is unchecked.
 */
package ru.taltavia.faktura.jur.map;

import android.view.View;
import android.widget.CompoundButton;

public final class MapFilterFragmentVisibilityCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final View view;

    public MapFilterFragmentVisibilityCheckedListener(View view) {
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        view.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
