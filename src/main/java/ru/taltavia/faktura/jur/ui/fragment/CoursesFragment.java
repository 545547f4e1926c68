/*
 * Loads currency exchange rates for the user's banks and draws one block per bank, then a block
 * with central bank USD and EUR rates. onCreateView builds the layout and the ViewState, and
 * onViewCreated copies the bank list. It then either restores rates saved by onSaveInstanceState
 * or sends a GetRatesRequest whose CoursesRequestListener hands the result to setRates. setRates
 * groups the rates by bank BIC and inflates rows into itemsView through getBankRatesLayout, which
 * a subclass may override to change the block layout.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetRatesRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.CourseValue;
import ru.taltavia.faktura.jur.model.CurrencyRate;
import ru.taltavia.faktura.jur.model.CurrencyRates;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.network.request.Request;

public class CoursesFragment extends DataDroidFragment {

	/**
	 * Bundle key under which the loaded rates are saved and restored across recreation.
	 */
	private static final String KEY_RATES = "rates_key";

	/**
	 * Copy of the shared bank list taken in onViewCreated; setRates walks this list, so the order
	 * of bank blocks on screen follows it.
	 */
	protected ArrayList<Bank> banks;
	/**
	 * Last result given to setRates; null until loaded, and onViewCreated uses that to decide
	 * whether a request is needed.
	 */
	protected CurrencyRates rates;

	/**
	 * Container that receives one block per bank; it must be set in onCreateView before setRates
	 * runs.
	 */
	protected ViewGroup itemsView;
	protected ViewState viewState;

	/**
	 * Hook called by CoursesRequestListener; it does nothing here and the popup subclass overrides
	 * it.
	 */
	public void removeSwipeRefreshing() {
	}

	/**
	 * The two-argument inflate attaches the block to itemsView and returns itemsView, so the new
	 * block is fetched as its last child.
	 */
	public ViewGroup getBankRatesLayout(LayoutInflater inflater, String bankName) {
		inflater.inflate(R.layout.item_bank_rates_inner, itemsView);
		ViewGroup bankView = (ViewGroup) itemsView.getChildAt(itemsView.getChildCount() - 1);
		((TextView) bankView.findViewById(R.id.title)).setText(bankName);

		// This full-screen block shows the bank name in the title, so the separate bank label is
		// hidden and the header background is cleared.
		bankView.findViewById(R.id.bank).setVisibility(View.GONE);
		bankView.findViewById(R.id.popup_header).setBackgroundResource(0);
		return bankView;
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_courses, container, false);

		Toolbar toolbar = layout.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new CoursesFragmentBackClickListener(this));

		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyBottomInset(layout.findViewById(R.id.view));

		itemsView = layout.findViewById(R.id.content);

		viewState = new ViewState(layout, savedInstanceState, true);

		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving the rates lets onViewCreated rebuild the list without a new request; if loading
		// has not finished this stores null and the request is sent again.
		outState.putParcelable(KEY_RATES, rates);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A null shared list becomes an empty one, which leads to the empty message in setRates.
		banks = BanksHelper.instance.banks != null ? new ArrayList<>(BanksHelper.instance.banks) : new ArrayList<>();

		if (savedInstanceState != null) {
			rates = savedInstanceState.getParcelable(KEY_RATES);
		}

		// With nothing to show yet, the empty message and content are hidden and the progress view
		// is shown while the request runs.
		if (rates == null) {
			viewState.emptyHide();
			if (viewState.content.getVisibility() == View.VISIBLE) {
				viewState.content.setVisibility(View.GONE);
			}
			viewState.progressShow();

			Request request = new GetRatesRequest(banks);
			request.listener = new CoursesRequestListener(this);
			mRequestManager.execute(request);
			requestList.add(request);
		} else {
			setRates(rates);
		}
	}

	/**
	 * Static, so it holds the fragment only through the reference passed to its superclass, not as
	 * an implicit outer instance.
	 */
	public static class CoursesRequestListener extends InsteadOfContentRequestListener<CoursesFragment> {

		public CoursesRequestListener(CoursesFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void removeSwipeRefreshing() {
			super.removeSwipeRefreshing();

			fragment.removeSwipeRefreshing();
		}

		@Override
		public void setBundle(Bundle bundle) {
			// The rates arrive in the result bundle under this fixed key.
			CurrencyRates result = bundle.getParcelable("json/getRates");
			fragment.setRates(result);
		}
	}

	public final void setRates(CurrencyRates result) {
		rates = result;

		// Maps each bank to the rates whose bic equals the bank's bic; banks with no match are
		// left out. Example: banks A (bic 1) and B (bic 2) with rates USD/bic 1 and EUR/bic 1 give
		// {A: [USD, EUR]}.
		Map<Bank, List<CurrencyRate>> bankRates = new HashMap<>();
		for (Bank bank : banks) {
			String bic = bank.bic;
			List<CurrencyRate> rates = new ArrayList<>();

			List<CurrencyRate> allRates = result.rates;
			// A null rate list counts as size 0, and null entries from getValue are skipped.
			for (int i = 0, size = allRates == null ? 0 : allRates.size(); i < size; i++) {
				CurrencyRate rate = result.getValue(i);
				if (rate == null) {
					continue;
				}

				if (bic.equals(rate.bic)) {
					rates.add(rate);
				}
			}

			if (!rates.isEmpty()) {
				bankRates.put(bank, rates);
			}
		}

		// Central bank rates are shown for USD and EUR only
		ArrayMap<String, Double> central = new ArrayMap<>();

		List<CurrencyRate> allRates = result.rates;
		for (int i = 0, size = allRates == null ? 0 : allRates.size(); i < size; i++) {
			CurrencyRate rate = result.getValue(i);

			if (rate == null) {
				continue;
			}

			// Keyed by currency code, so when several entries share a code, the cb value of the
			// last one read wins.
			boolean code = "USD".equals(rate.code) || "EUR".equals(rate.code);
			if (code) {
				central.put(rate.code, rate.cb);
			}
		}

		// Also true when there are no banks, in which case the central bank block is not drawn
		// either.
		if (bankRates.isEmpty()) {
			viewState.setEmptyShow(R.string.no_info_from_bank);
		} else {
			viewState.setContentShow();

			LayoutInflater inflater = getLayoutInflater();

			// Walks the bank list rather than the map, so bank order is stable and does not depend
			// on hashing.
			for (Bank bank : banks) {
				List<CurrencyRate> rates = bankRates.get(bank);

				if (rates == null || rates.isEmpty()) {
					continue;
				}

				ViewGroup bankLayout = getBankRatesLayout(inflater, bank.name);
				// Currency rows go into the block's inner container, not the block root.
				bankLayout = bankLayout.findViewById(R.id.container);

				for (int i = 0; i < rates.size(); i++) {
					CurrencyRate rate = rates.get(i);
					// Rates without values are skipped so no currency header is drawn with no rows
					// under it.
					if (rate == null || (rate.values == null ? 0 : rate.values.size()) == 0) {
						continue;
					}

					inflater.inflate(R.layout.item_rate_currency, bankLayout);

					ViewGroup currencyView = (ViewGroup) bankLayout.getChildAt(bankLayout.getChildCount() - 1);

					((TextView) currencyView.findViewById(R.id.currency)).setText(rate.code);

					for (int j = 0, valuesSize = rate.values == null ? 0 : rate.values.size(); j < valuesSize; j++) {
						CourseValue value = rate.values != null && !rate.values.isEmpty() && j >= 0 && j < rate.values.size() ? rate.values.get(j) : null;

						if (value != null) {
							inflater.inflate(R.layout.item_rate, currencyView);

							View rateView = currencyView.getChildAt(currencyView.getChildCount() - 1);

							((TextView) rateView.findViewById(R.id.hint)).setText(value.hint);
							((TextView) rateView.findViewById(R.id.buy)).setText(NumberUtils.formatRateCurrency(value.buy, "RUB"));
							((TextView) rateView.findViewById(R.id.sale)).setText(NumberUtils.formatRateCurrency(value.sale, "RUB"));
						}
					}
				}
			}

			// The central bank block is appended after all bank blocks, without a header, with one
			// row per code taken from the cb field.
			ViewGroup cbLayout = getBankRatesLayout(inflater, getString(R.string.central_bank_of_russia));
			cbLayout.findViewById(R.id.header).setVisibility(View.GONE);

			cbLayout = cbLayout.findViewById(R.id.container);
			for (int i = 0, size = central.size(); i < size; i++) {
				String key = central.keyAt(i);
				Double value = central.get(key);

				inflater.inflate(R.layout.item_rate_currency, cbLayout);

				View currencyView = cbLayout.getChildAt(cbLayout.getChildCount() - 1);

				((TextView) currencyView.findViewById(R.id.currency)).setText(key);
				((TextView) currencyView.findViewById(R.id.rate)).setText(NumberUtils.formatRateCurrency(value, "RUB"));
			}
		}
	}
}
