/*
 * Fills a popup with the details of one account, taken from the arguments together with its
 * restrictions. After the base popup view is created, the account layout is inflated into the
 * inherited content container. If either argument is missing, the popup shows the empty state.
 * Each restriction becomes an expandable block of PropsHelper rows, followed by balance rows, an
 * optional extra-info section and an optional corporate cards entry. onClick opens the details,
 * statement-sending or corporate cards screen through innerClick and leaves any other id to the
 * base class.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountInfo;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class AccountPopupFragment extends PopupFragment {

	public Account account;

	public ArrayList<AccountRestriction> restrictions;

	public ViewState viewState;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		// The account layout is attached to the content container inherited from PopupFragment, so
		// this step must follow the super call that builds the popup root.
		inflater.inflate(R.layout.fragment_popup_account, content);
		mainView.findViewById(R.id.account_details).setOnClickListener(this);
		mainView.findViewById(R.id.account_send_motions).setOnClickListener(this);
		viewState = new ViewState(mainView, savedInstanceState, false);
		if (getArguments() != null) {
			account = getArguments().getParcelable("account_key");
			restrictions = getArguments().getParcelableArrayList("json/getAccountRestrictions");
		}

		// Both arguments must be present. An empty restrictions list still passes and simply shows
		// no restriction block.
		if (account == null || restrictions == null) {
			viewState.emptyShow();
			return mainView;
		}
		((TextView) mainView.findViewById(R.id.name)).setText(account.name);
		((TextView) mainView.findViewById(R.id.number)).setText(account.getNumber());

		//restrictions
		if (!restrictions.isEmpty()) {
			// The restriction count is the only format argument of the restrictions_title pattern.
			String restrictionsTitle = MessageFormat.format(getString(R.string.restrictions_title), restrictions.size());
			((TextView) mainView.findViewById(R.id.restriction_title)).setText(restrictionsTitle);
			mainView.findViewById(R.id.restriction_title).setVisibility(View.VISIBLE);
			LinearLayout restrictionsLayout = mainView.findViewById(R.id.restrictions);
			restrictionsLayout.setVisibility(View.VISIBLE);
			for (AccountRestriction restriction : restrictions) {
				// inflate with a root attaches the item and returns the root, not the item, so the
				// new block is taken as the root's last child.
				inflater.inflate(R.layout.item_restriction_expandable, restrictionsLayout);
				ExpandableLayout restrictionLayout =
						(ExpandableLayout) restrictionsLayout.getChildAt(restrictionsLayout.getChildCount() - 1);
				((TextView) restrictionLayout.findViewById(R.id.title)).setText(restriction.type);
				restrictionLayout.setOnClickListener($ ->
						restrictionLayout.setExpanded(!(restrictionLayout).isExpanded(), true));
				PropsHelper helper = new PropsHelper(restrictionLayout);
				Context context = restrictionLayout.getContext();
				// A null docNumber gives an empty string. The document row is added only if the
				// number text or the docDate text is non-empty.
				String restrictionNumber = restriction.docNumber == null ? "" :
						context.getString(R.string.payment_number, restriction.docNumber);
				String restrictionDate = PropsHelper.createPeriodText(context, restriction.docDate, null);
				boolean isRestrictionInfo = !TextUtils.isEmpty(restrictionNumber) || !TextUtils.isEmpty(restrictionDate);
				if (isRestrictionInfo) {
					helper.addPropsView(R.string.restriction_document,
							context.getString(R.string.restriction_number_date, restrictionNumber, restrictionDate));
				}
				helper.addPropsView(R.string.restriction_active_period,
						PropsHelper.createPeriodText(context, restriction.dateFrom, restriction.dateTo));
				helper.addPropsView(R.string.restriction_type_info,
						restriction.property == null ? null : restriction.property.information);
				helper.addPropsView(R.string.restriction_max_queue, restriction.maxQueue);
				helper.addPropsView(R.string.restriction_source_name,
						restriction.property == null || restriction.property.restrictionSource == null ? null :
								restriction.property.restrictionSource.name);
				helper.addPropsView(R.string.restriction_reason, restriction.reason);
				helper.addPropsView(R.string.restriction_recommendation,
						restriction.property == null ? null : restriction.property.recommendation);
				helper.addPropsView(R.string.restriction_amount,
						NumberUtils.formatSumCur(restriction.amount,
								restriction.currency == null ? null : restriction.currency.code));
				// The prohibition row appears only when the flag is true, and its value is the yes
				// string.
				if (restriction.openAccountProhibited)
					helper.addPropsView(R.string.restriction_open_accounts, context.getString(R.string.yes));
				helper.addPropsView(R.string.restriction_close_reason, restriction.closeReason);
				helper.addPropsView(R.string.restriction_salary_day, restriction.salaryDay);
				helper.addPropsView(R.string.restriction_bankruptcy_stage, restriction.bankruptcyStage);
				// Each restriction block ends with a spacer whose height is the horizontal_margin
				// dimension.
				helper.addSpace(LinearLayout.LayoutParams.MATCH_PARENT,
						Metrics.getDimensionPixelSize(R.dimen.horizontal_margin));
			}

		}

		if (account.hasCorporateCards) {
			mainView.findViewById(R.id.menu_corp_cards).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.menu_corp_cards).setOnClickListener(this);
		}

		LinearLayout propsLayout = mainView.findViewById(R.id.account_props);
		PropsHelper helper = new PropsHelper(propsLayout);
		String currencyCode = account.getCurrencyCode();
		// props records whether any balance row was added. Because |= always evaluates its right
		// side, every addDetailSum call still runs after props turns true.
		boolean props = false;
		props |= helper.addDetailSum(R.string.current_balance, account.saldo, currencyCode, true);
		props |= helper.addDetailSum(R.string.prepared_balance, account.preparedSum, currencyCode, false);
		props |= helper.addDetailSum(R.string.sent_balance, account.sentSum, currencyCode, false);
		props |= helper.addDetailSum(R.string.received_balance, account.receivedSum, currencyCode, false);
		// compareTo ignores scale, so a cardSum of 0.00 counts as zero and the card register row
		// is left out.
		if (account.cardSum.compareTo(BigDecimal.ZERO) != 0) {
			props |= helper.addDetailSum(R.string.in_card_register_balance, account.cardSum, currencyCode, false);
		}
		props |= helper.addDetailSum(R.string.planned_balance, account.plannedBalance, currencyCode, true);
		helper.addSpace(LinearLayout.LayoutParams.MATCH_PARENT,
				Metrics.getDimensionPixelSize(R.dimen.horizontal_margin));
		// If no balance row was added, the view state switches to empty, but the extra-info part
		// below is still built.
		if (!props) {
			viewState.emptyShow();
		}

		ExpandableLayout extraInfoLayout = mainView.findViewById(R.id.extra_info);
		View extraInfo = extraInfoLayout.findViewById(R.id.extra_info_title);
		ArrayList<AccountInfo> accountInfoList = account.accountInfoList;
		// The extra-info section stays hidden unless the account has at least one entry. Its rows
		// and spacer are added directly to the ExpandableLayout, and clicking its title toggles
		// it.
		if (accountInfoList != null && !accountInfoList.isEmpty()) {
			extraInfoLayout.setVisibility(View.VISIBLE);
			for (AccountInfo accountInfo : accountInfoList) {
				PropsHelper.addPropsView(accountInfo.name, accountInfo.value, extraInfoLayout);
			}
			int verticalMargin = Metrics.getDimensionPixelSize(R.dimen.horizontal_margin);
			extraInfoLayout.addView(new Space(extraInfoLayout.getContext()),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, verticalMargin));
			extraInfo.setOnClickListener($ ->
					extraInfoLayout.setExpanded(!(extraInfoLayout).isExpanded(), true));
		}

		return mainView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.account_details: {
				AccountPropsFragment fragment = new AccountPropsFragment();
				Bundle args = new Bundle();
				// The details screen reads the account under account_key, while the statement
				// screen below receives it under json/getAccount.
				args.putParcelable("account_key", account);
				fragment.setArguments(args);
				fragment.setPageNameExtra("account-detail-page", null);
				innerClick(fragment);
				break;
			}
			case R.id.account_send_motions: {
				SendMotionsFragment fragment = new SendMotionsFragment();
				Bundle args = new Bundle();
				args.putParcelable("json/getAccount", account);
				fragment.setArguments(args);
				fragment.setPageNameExtra("statement-sent-by-email-page", null);
				innerClick(fragment);
				break;
			}
			case R.id.menu_corp_cards: {
				CorpCardsFilter filter = new CorpCardsFilter();
				ArrayList<Account> accounts = new ArrayList<>();
				accounts.add(account);
				filter.accounts = accounts;
				Fragment fragment = CorporateCardsFragment.newInstance();
				// requireArguments throws if newInstance did not set an arguments bundle. The
				// filter, limited to this one account, is added to that bundle.
				fragment.requireArguments().putParcelable("corp_cards_filter_key", filter);
				innerClick(fragment);
				break;
			}
			default:
				// Any other id goes to the PopupFragment handler.
				super.onClick(view);
		}
	}
}
