/*
 * Lists market sections, each with an image loaded by Glide and an HTML-rendered name and short
 * description, and forwards a tap to the ClickListener's onMarketSectionClick. There is no
 * constructor: the caller sets the public rules and listener fields. A null rules list counts as
 * empty. Each holder is inflated from its parent's context.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MarketGroupsAdapter extends RecyclerView.Adapter {

    public ArrayList<MarketSection> rules;
    public ClickListener listener;

    @Override
    public int getItemCount() {
        return rules == null ? 0 : rules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketItemHolder itemHolder = (MarketItemHolder) holder;
        MarketSection section = rules.get(position);
        // Glide shows the placeholder drawable until the section image is loaded.
        Glide.with(itemHolder.icon.getContext())
                .load(section.imageUri)
                .placeholder(R.drawable.img_service_package)
                .into(itemHolder.icon);

        // Both texts are parsed as HTML, so markup in them is rendered rather than shown
        // literally.
        itemHolder.title.setText(UiUtils.getHtmlFromString(section.name));
        itemHolder.description.setText(UiUtils.getHtmlFromString(section.shortDescription));

        // Set on every bind so a recycled row points at its current section; listener is read only
        // when the click happens.
        itemHolder.view.setOnClickListener((v) -> listener.onMarketSectionClick(section));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MarketItemHolder(inflater.inflate(R.layout.item_market_groups, parent, false));
    }

    public interface ClickListener {
        void onMarketSectionClick(MarketSection data);
    }

    public class MarketItemHolder extends RecyclerView.ViewHolder {

        public final MarketGroupsAdapter adapter = MarketGroupsAdapter.this;
        public View view;
        public ImageView icon;
        public TextView title;
        public TextView description;

        public MarketItemHolder(View itemView) {
            super(itemView);

            view = itemView;

            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }
    }
}
