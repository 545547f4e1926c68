/*
 * Shows an array of payment types as tiles with a title and small icon, one per element; a null
 * array gives an empty list.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.model.PaymentType;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class PaymentTypeAdapter extends RecyclerView.Adapter {

    public final Listener listener;
    public PaymentType[] paymentTypes;

    public interface Listener {

    }

    public PaymentTypeAdapter(PaymentType[] paymentTypes, final Listener listener) {
        this.paymentTypes = paymentTypes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paymentTypes == null ? 0 : paymentTypes.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = ((ItemHolder) holder);

        // position indexes the array directly, as there are no header rows.
        PaymentType paymentType = paymentTypes[position];
        itemHolder.textView.setText(paymentType.title);
        itemHolder.iconView.setImageResource(paymentType.iconSmall);

        // A new click listener is made on each bind from this adapter and the bound position, so a
        // recycled row's handler matches its latest binding.
        itemHolder.itemView.setOnClickListener(new PaymentTypeAdapterTypeClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_square_icon_text, parent, false);
        return new ItemHolder(view);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageView iconView;

        public ItemHolder(View itemView) {
            // The icon and text views are looked up once here, so binding only sets their content.
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            textView = itemView.findViewById(R.id.text);
        }
    }
}
