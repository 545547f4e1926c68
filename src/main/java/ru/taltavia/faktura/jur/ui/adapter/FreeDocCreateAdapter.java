/*
 * Shows free document groups as icon tiles labelled with the group name, and reports a tap to the
 * ClickListener by its list position.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Адаптер для списка групп свободных документов
 */
public class FreeDocCreateAdapter extends RecyclerView.Adapter {

    public ArrayList<FreeDocGroup> groups;
    public ClickListener listener;

    /**
     * groups may be null, in which case getItemCount reports an empty list.
     */
    public FreeDocCreateAdapter(ArrayList<FreeDocGroup> groups, ClickListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, so the adapter keeps no inflater.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_icon_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        FreeDocGroup group = groups.get(position);

        // Every group shares the same icon.
        itemHolder.iconView.setImageResource(R.drawable.ic_free_doc_group_small);
        itemHolder.textView.setText(group.name);
        // The group id is kept, boxed as a Long, in the text view's tag.
        itemHolder.textView.setTag(Long.valueOf(group.id));
        // The lambda captures the position of this binding; each rebind sets a new listener that
        // replaces the previous one.
        itemHolder.itemView.setOnClickListener(v -> listener.onCreateClick(position));
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView textView;

        public ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }

    public interface ClickListener {
        void onCreateClick(int position);
    }

}
