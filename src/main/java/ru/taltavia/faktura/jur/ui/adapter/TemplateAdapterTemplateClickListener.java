package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.Template;

/**
 * Forwards a template click to the adapter's listener.
 */
public final class TemplateAdapterTemplateClickListener implements View.OnClickListener {
    public final TemplateAdapter f$0;
    public final Template f$1;

    public TemplateAdapterTemplateClickListener(TemplateAdapter templateAdapter, Template template) {
        this.f$0 = templateAdapter;
        this.f$1 = template;
    }

    @Override
    public final void onClick(View view) {
        TemplateAdapter templateAdapter = this.f$0;
        // Only the template's id is passed on, not the template object.
        templateAdapter.listener.onClick(this.f$1.id);
    }
}
