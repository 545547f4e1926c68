/*
 * Lists free-document types by name and, on tap, opens a form for the chosen type through the
 * hosting FreeDocTypesFragment. As with the groups list, the adapter is each row's click listener,
 * and the bound type is kept as a row tag that onClick reads back. The form opens as an answer to
 * a previous document when the fragment holds that document's id, and as a new document otherwise.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocTypesFragment;

public class FreeDocTypesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public ClickListener listener;
    public ArrayList<FreeDocType> types;
    public LayoutInflater inflater;

    public FreeDocTypesAdapter(ClickListener listener, ArrayList<FreeDocType> types) {
        this.types = types;
        this.listener = listener;
        // The inflater exists only if the listener had a context at construction;
        // onCreateViewHolder uses it.
        if (listener.getContext() != null) {
            inflater = LayoutInflater.from(listener.getContext());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return types == null ? 0 : types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreeDocTypeHolder itemHolder = (FreeDocTypeHolder) holder;
        FreeDocType type = types.get(position);
        // onClick reads this tag to learn which type was tapped.
        itemHolder.itemView.setTag(R.id.tag_position, type);

        itemHolder.nameView.setText(type.name);
    }

    @Override
    public void onClick(View v) {
        FreeDocType type = (FreeDocType) v.getTag(R.id.tag_position);
        // This cast requires the listener given to the constructor to be a FreeDocTypesFragment.
        FreeDocTypesFragment fragment = (FreeDocTypesFragment) listener;
        Long prevDocId = fragment.getPrevDocId();
        // an existing document id means the new document is an answer to it
        if (prevDocId != null) {
            fragment.innerClick(FreeDocFormFragment.newAnswerInstance(type.id, prevDocId, type.name));
        } else {
            fragment.innerClick(FreeDocFormFragment.newInstance(type.id, type.name));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder gets this adapter as its row click listener.
        return new FreeDocTypeHolder(inflater.inflate(R.layout.item_free_doc_type, parent, false), this);
    }

    public interface ClickListener {
        Context getContext();
    }

    public static class FreeDocTypeHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public FreeDocTypeHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);

            nameView = itemView.findViewById(R.id.name);
        }
    }

}
