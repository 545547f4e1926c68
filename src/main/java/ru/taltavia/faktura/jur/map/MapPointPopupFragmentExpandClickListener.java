/*
 * Toggles an expandable section of the point popup and rotates its arrow over 300 ms.
 */
package ru.taltavia.faktura.jur.map;

import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;

public final class MapPointPopupFragmentExpandClickListener implements View.OnClickListener {
    public final ExpandableLayout layout;

    public MapPointPopupFragmentExpandClickListener(ExpandableLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.toggle();
        // isExpanded is read after toggle, so the rotation follows the new state. The arrow is
        // looked up inside the layout by the id arrow.
        AnimUtils.rotate(layout.findViewById(R.id.arrow), !layout.isExpanded, 300L);
    }
}
