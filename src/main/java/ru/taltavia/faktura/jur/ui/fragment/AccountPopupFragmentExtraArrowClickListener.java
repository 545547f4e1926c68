/*
 * Toggles an expandable section on click and rotates the extra arrow found inside the tapped view
 * toward the state it is about to take.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;

public final class AccountPopupFragmentExtraArrowClickListener implements View.OnClickListener {
    public final ExpandableLayout expandableLayout;

    public AccountPopupFragmentExtraArrowClickListener(ExpandableLayout expandableLayout) {
        this.expandableLayout = expandableLayout;
    }

    @Override
    public final void onClick(View sender) {
        final ExpandableLayout expandableLayout = this.expandableLayout;
        // isExpanded is read before toggle(), so its negation is the target state; reading it
        // afterwards would point the arrow the wrong way.
        AnimUtils.rotate(sender.findViewById(R.id.extra_arrow), !expandableLayout.isExpanded, 300L);
        expandableLayout.toggle();
    }
}
