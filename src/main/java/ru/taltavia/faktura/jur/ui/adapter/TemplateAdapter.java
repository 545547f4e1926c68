/*
 * Shows templates in a RecyclerView using a row layout chosen by the caller. Each row shows the
 * template name and, when the layout has an icon view, an icon for the template's payment type.
 * Tapping a row reports only the template id to the Listener.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Template;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class TemplateAdapter extends RecyclerView.Adapter {

    public ArrayList<Template> templates;
    public final Listener listener;
    /**
     * The layout must contain R.id.text; R.id.icon is optional.
     */
    public int itemLayoutId;

    public TemplateAdapter(ArrayList<Template> templates, int itemLayoutId, Listener listener) {
        this.templates = templates;
        this.listener = listener;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Template item = templates.get(position);

        TemplateAdapter.ItemHolder itemHolder = (TemplateAdapter.ItemHolder) holder;
        // The icon is null when the chosen layout has no R.id.icon view.
        if (itemHolder.icon != null)
            UiUtils.setPaymentTypeIcon(itemHolder.icon, item.paymentType);

        itemHolder.text.setText(item.name);
        // The click listener is replaced on each bind, so a recycled row always reports the id of
        // the template it currently shows.
        itemHolder.itemView.setOnClickListener(v -> listener.onClick(item.id));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, so the adapter needs no context when it is
        // constructed.
        return new TemplateAdapter.ItemHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(itemLayoutId, parent, false));
    }

    public interface Listener {
        void onClick(long id);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;

        public ItemHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            text = v.findViewById(R.id.text);
        }
    }
}
