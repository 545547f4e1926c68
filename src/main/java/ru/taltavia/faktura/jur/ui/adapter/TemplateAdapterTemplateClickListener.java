/*
 * Forwards a tap on a template row to the adapter's listener, passing only the template's id.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.View;

import ru.taltavia.faktura.jur.model.Template;

public final class TemplateAdapterTemplateClickListener implements View.OnClickListener {
    public final TemplateAdapter adapter;
    public final Template template;

    public TemplateAdapterTemplateClickListener(TemplateAdapter adapter, Template template) {
        this.adapter = adapter;
        this.template = template;
    }

    @Override
    public final void onClick(View view) {
        // The template is fixed when the listener is built, so a rebound row needs a new listener.
        this.adapter.listener.onClick(this.template.id);
    }
}
