/*
 * Handles a tap on a market section row. A section with exactly one element opens that element
 * through MarketGroupsFragment.openItem. A section with more elements is sorted and passed to a
 * new MarketItemsFragment in its arguments. A null section, a null element list or an empty list
 * does nothing.
 */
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

public final class MarketGroupsAdapterSectionClickListener implements View.OnClickListener {
    public final MarketGroupsAdapter.MarketItemHolder holder;
    public final MarketSection section;

    public MarketGroupsAdapterSectionClickListener(MarketGroupsAdapter.MarketItemHolder holder, MarketSection section) {
        this.holder = holder;
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        // The cast throws ClassCastException for any other listener type. It runs before the null
        // checks, so even a null section needs this listener.
        BaseFragment baseFragment = ((MarketGroupsFragmentSectionClickListener) this.holder.adapter.listener).fragment;
        if (section != null) {
            ArrayList<MarketItem> elementList = section.elementList;
            if (elementList != null) {
                if (elementList.size() == 1) {
                    MarketGroupsFragment.openItem(elementList.get(0), baseFragment, section.name);
                } else if (elementList.size() > 1) {
                    // Sorts the section's own list in place by MarketItem's natural order, so the
                    // stored order changes too.
                    Collections.sort(elementList);
                    String sectionName = section.name;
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
