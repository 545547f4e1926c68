package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.MarketGroupsFragment;
import ru.taltavia.faktura.jur.ui.fragment.MarketItemsFragment;
import ru.taltavia.faktura.jur.ui.fragment.MarketGroupsFragmentSectionClickListener;

/**
 * Opens a marketplace section: its only item directly, or a list of its items.
 */
public final class MarketGroupsAdapterSectionClickListener implements View.OnClickListener {
    public final MarketGroupsAdapter.MarketItemHolder f$0;
    public final MarketSection f$1;

    public MarketGroupsAdapterSectionClickListener(MarketGroupsAdapter.MarketItemHolder marketItemHolder, MarketSection marketSection) {
        this.f$0 = marketItemHolder;
        this.f$1 = marketSection;
    }

    @Override
    public final void onClick(View view) {
        BaseFragment baseFragment = ((MarketGroupsFragmentSectionClickListener) this.f$0.adapter.listener).f$0;
        MarketSection marketSection = this.f$1;
        // A null section, a null list or an empty list does nothing.
        if (marketSection != null) {
            ArrayList<MarketItem> elementList = marketSection.elementList;
            if (elementList != null) {
                if (elementList.size() == 1) {
                    // The section name goes along when a single item is opened directly.
                    MarketGroupsFragment.openItem(elementList.get(0), baseFragment, marketSection.name);
                } else if (elementList.size() > 1) {
                    // Sorts the section's own list in place, so the order stays changed after this
                    // click.
                    Collections.sort(elementList);
                    String sectionName = marketSection.name;
                    Fragment itemsFragment = new MarketItemsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("json/bank/marketplace/get", elementList);
                    bundle.putString("market_key", sectionName);
                    itemsFragment.setArguments(bundle);
                    baseFragment.innerClick(itemsFragment);
                }
            }
        }
    }
}
