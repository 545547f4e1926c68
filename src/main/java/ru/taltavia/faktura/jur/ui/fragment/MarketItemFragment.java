/*
 * Detail page for one showcase item, passed as a Parcelable under "market_key". It fills in the
 * icon, title and both descriptions, and labels the button by source type. The button calls the
 * static action, which openItem in MarketGroupsFragment also calls directly for items without a
 * description. With no item argument, the views stay empty and the button gets no listener.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.model.market.MarketSourceType;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MarketItemFragment extends BaseFragment {

    public ImageView icon;
    public TextView name;
    public TextView shortDescription;
    public TextView description;
    public TextView button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_item_layout, container, false);
        icon = view.findViewById(R.id.icon);
        name = view.findViewById(R.id.title);
        shortDescription = view.findViewById(R.id.short_description);
        description = view.findViewById(R.id.description);
        button = view.findViewById(R.id.send_btn);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new MarketItemBackListener(this));
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(view.findViewById(R.id.scroll_view));
        MarketItem marketItem = getArguments() != null ? (MarketItem) getArguments().getParcelable("market_key") : null;
        if (marketItem != null) {
            toolbar.setTitle(marketItem.name);
            // The item image is loaded with Glide, and the service package image shows until it
            // loads.
            Glide.with(icon.getContext()).load(marketItem.imageUri)
                    .placeholder(R.drawable.img_service_package).into(icon);
            name.setText(UiUtils.getHtmlFromString(marketItem.name));
            UiUtils.setClickableHtmlText(shortDescription, marketItem.shortDescription);
            UiUtils.setClickableHtmlText(description, marketItem.description);
            // Button label: URL gives "learn more", INFO gives the document info action, and any
            // other source type gives "connect".
            if (marketItem.sourceType == MarketSourceType.URL) {
                button.setText(R.string.group_sign_learn_more);
            } else if (marketItem.sourceType == MarketSourceType.INFO) {
                button.setText(R.string.free_doc_info_action);
            } else {
                button.setText(R.string.notifications_connect);
            }

            button.setOnClickListener(v -> action(marketItem, MarketItemFragment.this));
        }
        return view;
    }

    /**
     * Acts by source type. URL opens sourceUrl in a view intent. INFO opens the free document
     * form, so sourceRef must hold a decimal long for Long.parseLong. Source types not listed here
     * do nothing.
     */
    public static void action(MarketItem item, BaseFragment f) {
        switch (item.sourceType) {
            case DEPOSIT:
                Toast.makeText(f.getActivity(), R.string.no_app_for_send, Toast.LENGTH_LONG).show();
                // DEPOSIT is unsupported: a toast is shown and an exception is recorded instead of
                // crashing.
                AppUtils.recordException(new RuntimeException("Market type DEPOSIT not supported"));
                break;
            case URL:
                AppUtils.actionView(f.getActivity(), item.sourceUrl);
                break;
            case INFO:
                f.innerClick(FreeDocFormFragment.newInstance(Long.parseLong(item.sourceRef), item.name));
                break;
        }
    }
}
