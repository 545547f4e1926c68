/*
 * Shows the requisites of one account in a ViewPager and lets the user share them as plain text.
 * The account comes from the arguments; without it, only the toolbar is set up and the pager gets
 * no adapter. PropsPagerAdapter builds one page for a non-Ru currency and two for a Ru currency.
 * Page 0 of a Ru account is the only page filled with isRu true. The share action rebuilds the
 * same PropsHelper lists for the visible page and sends them through a chooser.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;

public class AccountPropsFragment extends BaseFragment {
	public Account account;

	public ViewPager viewPager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_account_props, container, false);

		Toolbar toolbar = mainView.findViewById(R.id.toolbar);
		// Toolbar menu clicks are routed into onOptionsItemSelected, which handles the share item.
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener($ -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		AppUtils.applyInsets(toolbar, true, false, false);

		account = getArguments() != null ?
				getArguments().getParcelable("account_key") : null;
		if (account == null) {
			return mainView;
		}

		viewPager = mainView.findViewById(R.id.view_pager);
		// The adapter is an inner class that reads this fragment's account, so account must be set
		// before the adapter is attached.
		viewPager.setAdapter(new PropsPagerAdapter());
		AppUtils.applyBottomInset(viewPager);
		TabLayout tabLayout = mainView.findViewById(R.id.tab_layout);
		tabLayout.setupWithViewPager(viewPager);
		String currencyCode = account.getCurrencyCode();
		boolean isRuCur = Currency.isRu(currencyCode);
		// Tabs are shown only when the adapter has two pages, since a single page needs no tab
		// strip.
		tabLayout.setVisibility(isRuCur ? View.VISIBLE : View.GONE);
		return mainView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share_button) {
			Organization organization = BanksHelper.getCurrentOrganization();
			// This matches the page logic. A Ru account on page 0 gives true and on page 1 gives
			// false. Any other currency gives false on its only page.
			boolean isRu = Currency.isRu(account.getCurrencyCode()) && viewPager.getCurrentItem() == 0;
			Context context = getContext();
			Account account = this.account;
			StringBuilder messageBuilder = new StringBuilder();
			ArrayList<PropsInfo> accountInfoList = PropsHelper.getAccountPropsInfo(organization, account, isRu);
			ArrayList<PropsInfo> bankInfoList = PropsHelper.getBankPropsInfo(account, isRu);
			// Each entry with non-empty info adds a line that starts with a newline, in the form
			// title: value. The bank block is preceded by one extra newline, which leaves a blank
			// line between the two blocks.
			if (!accountInfoList.isEmpty()) {
				for (PropsInfo accountInfo : accountInfoList) {
					String title = context.getString(accountInfo.titleId);
					String info = accountInfo.info;
					if (!TextUtils.isEmpty(info)) {
						messageBuilder.append("\n").append(title).append(": ").append(info);
					}
				}
			}

			if (!bankInfoList.isEmpty()) {
				messageBuilder.append("\n");
				for (PropsInfo bankPropsInfo : bankInfoList) {
					String title = context.getString(bankPropsInfo.titleId);
					String info = bankPropsInfo.info;
					if (!TextUtils.isEmpty(info)) {
						messageBuilder.append("\n").append(title).append(": ").append(info);
					}
				}
			}
			String text = messageBuilder.toString();
			// The subject includes the current organization's name, or null when there is no
			// current organization.
			String title = getString(R.string.account_details_title,
					organization != null ? organization.name : null);
			Activity activity = getActivity();
			// Without an activity the chooser is skipped, but the item still counts as handled.
			if (activity != null) {
				activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
								.setType("text/plain")
								.putExtra(Intent.EXTRA_TEXT, text)
								.putExtra(Intent.EXTRA_SUBJECT, title),
						activity.getString(R.string.check_mode_send)));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class PropsPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count is two pages for a Ru currency and one otherwise. It must agree with the
			// tab visibility set in onCreateView.
			return Currency.isRu(account.getCurrencyCode()) ? 2 : 1;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == object;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			// Position 0 is always titled as resident, including the single page of a non-Ru
			// account, whose tabs are hidden anyway.
			return getString((position == 0) ? R.string.account_props_resident : R.string.account_props_non_resident);
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			final LayoutInflater inflater = LayoutInflater.from(container.getContext());

			final ViewGroup view = (ViewGroup) inflater
					.inflate(R.layout.fragment_account_info, container, false);

			final LinearLayout propsLayout = view.findViewById(R.id.content);
			// PagerAdapter requires instantiateItem to add its page to the container. The returned
			// view itself is the key that isViewFromObject compares.
			container.addView(view);
			Organization organization = BanksHelper.getCurrentOrganization();
			boolean isRu = Currency.isRu(account.getCurrencyCode()) && position == 0;
			ArrayList<PropsInfo> accountPropsInfo = PropsHelper.getAccountPropsInfo(organization, account, isRu);
			if (!accountPropsInfo.isEmpty()) {
				// View.inflate with a root returns the root, so the newly added props_title is
				// fetched as the last child before its text is set.
				int accountTitleId =
						isRu ? R.string.account_props_org_title : R.string.account_props_org_title_en;
				((TextView) ((ViewGroup) View.inflate(propsLayout.getContext(),
						R.layout.props_title, propsLayout))
						.getChildAt(propsLayout.getChildCount() - 1))
						.setText(accountTitleId);
				for (PropsInfo accountInfo : accountPropsInfo) {
					PropsHelper.addPropsView(propsLayout.getContext().getString(accountInfo.titleId),
							accountInfo.info, propsLayout);
				}
			}

			ArrayList<PropsInfo> bankInfoList = PropsHelper.getBankPropsInfo(account, isRu);
			if (!bankInfoList.isEmpty()) {
				int bankTitleId =
						isRu ? R.string.account_props_bank : R.string.account_props_bank_en;
				((TextView) ((ViewGroup) View.inflate(propsLayout.getContext(),
						R.layout.props_title, propsLayout))
						.getChildAt(propsLayout.getChildCount() - 1))
						.setText(bankTitleId);
				for (PropsInfo bankPropsInfo : bankInfoList) {
					PropsHelper.addPropsView(propsLayout.getContext().getString(bankPropsInfo.titleId),
							bankPropsInfo.info, propsLayout);
				}
			}
			return view;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Removes the page view that instantiateItem added and returned as the key.
			container.removeView((View) object);
		}
	}
}
