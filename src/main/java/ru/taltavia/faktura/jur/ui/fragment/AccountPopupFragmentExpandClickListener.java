/*
 * Toggles an expandable section on each click and rotates the arrow inside the tapped view to
 * match the state the section is entering.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;

public final class AccountPopupFragmentExpandClickListener implements View.OnClickListener {
    public final ExpandableLayout expandableLayout;

    public AccountPopupFragmentExpandClickListener(ExpandableLayout expandableLayout) {
        this.expandableLayout = expandableLayout;
    }

    @Override
    public final void onClick(View sender) {
        final ExpandableLayout expandableLayout = this.expandableLayout;
        // The flag is the negation of isExpanded, read before toggle() runs, so it names the
        // coming state; the clicked view must contain a child with the arrow id.
        AnimUtils.rotate(sender.findViewById(R.id.arrow), !expandableLayout.isExpanded, 300L);
        expandableLayout.toggle();
    }
}
