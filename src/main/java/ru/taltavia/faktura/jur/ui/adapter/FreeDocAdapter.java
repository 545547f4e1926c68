/*
 * Lists free documents and reports a tapped one to the ClickListener. Binding stores the FreeDoc
 * on the item view under tag_position and sets the number, name, state and icon flags. onClick
 * reads the tag back and passes it to onFreeDocClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Адаптер для списка свободных документов
 */
public class FreeDocAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public ArrayList<FreeDoc> list;
    public ClickListener listener;
    public LayoutInflater inflater;

    public FreeDocAdapter(ClickListener listener, ArrayList<FreeDoc> list) {
        this.list = list;
        this.listener = listener;
        // Builds the inflater only when the listener has a context, and onCreateViewHolder needs
        // that inflater.
        if (listener.getContext() != null)
            inflater = LayoutInflater.from(listener.getContext());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FreeDocHolder(inflater.inflate(R.layout.item_free_doc, parent, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FreeDocHolder docHolder = (FreeDocHolder) holder;
        FreeDoc freeDoc = list.get(position);
        Context context = docHolder.itemView.getContext();

        docHolder.itemView.setTag(R.id.tag_position, freeDoc);
        docHolder.numberView.setText(context.getString(R.string.payment_from_date, freeDoc.number, freeDoc.date));
        docHolder.nameView.setText(freeDoc.name);
        // An unviewed document gets a red dot left of its name and bold text. Both are set on
        // every bind, so a recycled holder loses them once the document is viewed.
        docHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(freeDoc.isViewed ? 0 : R.drawable.red_circle_indicator, 0, 0, 0);
        docHolder.nameView.setTypeface(Typeface.create(docHolder.nameView.getTypeface(), freeDoc.isViewed ? Typeface.NORMAL : Typeface.BOLD));
        // Urgent documents get a warning icon at the right end of the number line.
        docHolder.numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, freeDoc.isUrgent ? R.drawable.ic_warning_info : 0, 0);
        State s = freeDoc.state;
        // A null state shows empty text and the unknown status icon; otherwise the icon comes from
        // the state's code.
        docHolder.stateView.setText(s != null ? s.getNameAndDate() : "");
        docHolder.stateIcon.setImageResource(s != null ? s.getCode().icon : R.drawable.ic_status_unknown);
        docHolder.attachIcon.setVisibility(freeDoc.hasAttachments ? View.VISIBLE : View.GONE);
        // Answered documents take precedence: a document with both flags shows the answered icon,
        // and one with neither flag hides the icon.
        if (freeDoc.hasAnsweredDocuments) {
            docHolder.msgIcon.setImageResource(R.drawable.ic_answered_doc);
            docHolder.msgIcon.setVisibility(View.VISIBLE);
        } else if (freeDoc.hasSourceDocument){
            docHolder.msgIcon.setImageResource(R.drawable.ic_source_doc);
            docHolder.msgIcon.setVisibility(View.VISIBLE);
        } else {
            docHolder.msgIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void onClick(View view) {
        FreeDoc freeDoc = (FreeDoc) view.getTag(R.id.tag_position);
        // The tag is set in onBindViewHolder; the listener receives whatever the tag holds.
        listener.onFreeDocClick(freeDoc);
    }

    public static class FreeDocHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView nameView;
        public TextView stateView;
        public ImageView stateIcon;
        public ImageView msgIcon;
        public ImageView attachIcon;

        public FreeDocHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            itemView.setOnClickListener(clickListener);
            numberView = itemView.findViewById(R.id.number);
            nameView = itemView.findViewById(R.id.name);
            stateView = itemView.findViewById(R.id.state_text);
            stateIcon = itemView.findViewById(R.id.state_icon);
            attachIcon = itemView.findViewById(R.id.attachment_icon);
            msgIcon = itemView.findViewById(R.id.message_icon);
        }
    }

    /**
     * getContext is read once, in the constructor, to build the inflater.
     */
    public interface ClickListener {
        void onFreeDocClick(FreeDoc freeDoc);
        Context getContext();
    }

}
