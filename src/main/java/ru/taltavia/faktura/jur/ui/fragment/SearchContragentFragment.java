/*
 * Searches counterparties on the server and returns the user's choice to the parent fragment
 * manager. Each edit in the search field feeds the debounced search in the base class. getRequest
 * then builds a SearchRequest from the url argument and the current text. SearchRequestListener
 * stores the results in items and lastResultString, then refreshes the view. The adapter shows
 * result rows as type 2, title rows as type 3 and an empty state with a continue button as type
 * -1. Picking a row sends itemClicked, while continuing with free text sends newItemSelected; both
 * then close the screen, and recent results are unused here.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.SearchRequest;
import ru.taltavia.faktura.jur.model.AdapterTitledElement;
import ru.taltavia.faktura.jur.model.SelectContragentItem;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class SearchContragentFragment extends SearchByServerFragment {

	public TextInputLayout searchInputLayout;
	public TextInputEditText searchEditText;
	public List<SelectContragentItem> items;
	/**
	 * Assigned only when the empty-state row is bound, so it stays null until that row has been
	 * shown.
	 */
	public Button continueButton;

	@Override
	public SearchByServerAdapter getAdapter() {
		return new SearchByServerAdapter(this) {

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
				// Types 2 and 3 both go through bindItemHolder, which picks the holder cast by
				// type again.
				if (getItemViewType(pos) == 2) {
					bindItemHolder(holder, items != null ? items.get(pos) : null, pos);
				} else if (getItemViewType(pos) == -1) {
					TextView text = holder.itemView.findViewById(R.id.empty_text);
					// Below three characters the empty row stays blank, with image and button
					// hidden. For example, ab shows nothing, while abc with no results shows the
					// no_contragents text, the image and the button.
					String requests = getSearchLength() < 3 ?
							"" : getString(R.string.no_contragents);
					text.setText(requests);

					holder.itemView.findViewById(R.id.empty_img).setVisibility(TextUtils.isEmpty(requests) ? View.GONE : View.VISIBLE);

					continueButton = holder.itemView.findViewById(R.id.btn_continue);
					continueButton.setVisibility(TextUtils.isEmpty(requests) ? View.GONE : View.VISIBLE);
					// Passing null makes onItemClick send the typed text as a new item instead of
					// a selected one.
					continueButton.setOnClickListener(view -> SearchContragentFragment.this.onItemClick(null));
				} else if (getItemViewType(pos) == 3) {
					bindItemHolder(holder, items != null ? items.get(pos) : null, pos);
				} else {
					super.onBindViewHolder(holder, pos);
				}
			}

			@Override
			public void bindItemHolder(RecyclerView.ViewHolder holder, SelectItem data, int pos) {
				if (getItemViewType(pos) == 2) {
					SearchResultItemHolder h = (SearchResultItemHolder) holder;
					SelectContragentItem item = (SelectContragentItem) data;
					h.name.setText(item.name);
					h.inn.setText(getContragentItemText(R.string.inn_value, item.inn));
					h.account.setText(getContragentItemText(R.string.account_value, item.accountNumber));
					holder.itemView.setTag(data);
				} else {
					SearchCategoryItemHolder h = (SearchCategoryItemHolder) holder;
					// A title row takes its text from the element after it, so pos + 1 must be
					// inside items and that entry must be an AdapterTitledElement.
					h.title.setText(((AdapterTitledElement) items.get(pos + 1)).getTitle());
				}
			}

			public final String getContragentItemText(int resStringId, String value) {
				// A null or empty value gives an empty string instead of a label with nothing
				// filled in.
				return TextUtils.isEmpty(value) ? "" : getResources().getString(resStringId, value);
			}

			@Override
			public View getEmptyView(ViewGroup parent) {
				View emptyView = inflater.inflate(R.layout.empty_no_btn, parent, false);
				final TextView emptyText = emptyView.findViewById(R.id.empty_text);
				int ACCENT_COLOR = UiUtils.ACCENT_COLOR;
				// setTextAppearance(int) exists only from API 23; older devices need the variant
				// that takes a Context.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					emptyText.setTextAppearance(emptyText.getContext(), R.style.EmptyText);
				} else {
					emptyText.setTextAppearance(R.style.EmptyText);
				}
				return emptyView;
			}

			@Override
			public int getItemViewType(int pos) {
				// Gives -1 for every position whenever no results have arrived yet or the field is
				// empty.
				if (items == null || getSearchLength() == 0) {
					return -1;
				} else {
					// Positions that AppUtils.isElement accepts become result rows (2); all others
					// become title rows (3).
					return AppUtils.isElement(items, pos) ?
							2 : 3;
				}
			}

			@Override
			public int getSearchLength() {
				return getSearchString().length();
			}

			@Override
			public int getItemSize() {
				return items != null ? items.size() : 0;
			}

			@Override
			public int getMinSymbolsForSearch() {
				// Matches the three-character threshold used by the empty-state text.
				return 3;
			}

			@Override
			public RecyclerView.ViewHolder getItemHolder(ViewGroup parent) {
				return new SearchResultItemHolder(inflater.inflate(R.layout.item_contragent_search, parent, false));
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Only title rows are created here; every other type comes from the base adapter.
				if (viewType == 3) {
					return new SearchCategoryItemHolder(inflater.inflate(R.layout.item_search_title, parent, false));
				} else {
					return super.onCreateViewHolder(parent, viewType);
				}
			}
		};
	}

	@Override
	public Request getRequest() {
		// Uses an empty URL when the fragment has no arguments.
		Request request = SearchRequest.getInstance(getArguments() != null ? getArguments().getString("url") : "", getSearchString(), true);
		request.listener = new SearchRequestListener(this);
		return request;
	}

	@Override
	public String getSearchString() {
		// Returns an empty string before the view exists or when the field has no text.
		return searchEditText != null && searchEditText.getText() != null ? searchEditText.getText().toString() : "";
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// A search that returned an empty list forces the continue button visible even after the
		// base class has redrawn the list.
		if (items != null && items.isEmpty()) {
			continueButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(__ -> getActivity().onBackPressed());
		AppUtils.applyInsets(toolbar, true, false, false);

		View contentView = view.findViewById(R.id.content);
		AppUtils.applyBottomInset(contentView);

		searchInputLayout = view.findViewById(R.id.search_input_layout);
		// The hint comes from the n argument, or is empty without arguments.
		searchInputLayout.setHint(getArguments() != null ? getArguments().getString("n") : "");
		searchEditText = view.findViewById(R.id.search_value);
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing is never immediate, so each edit waits for the 1250 ms debounce.
				onSearchTextChanged(s.toString(), false);
			}

			public void afterTextChanged(Editable editable) {
			}
		});
		searchEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
			// The keyboard search action behaves like the continue button and submits the typed
			// text as a new item.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				onItemClick(null);
				return true;
			}
			return false;
		});
		UiUtils.requestFocusAndShowKeyboard(searchEditText);
		return view;
	}

	@Override
	public void onItemClick(SelectItem selectItem) {
		searchEditText.clearFocus();
		if (getActivity() != null) {
			Bundle fragmentResult = new Bundle();
			// controlId is echoed back so the receiver can tell which control started the search;
			// it is -1 without arguments.
			fragmentResult.putInt("controlId", getArguments() != null ? getArguments().getInt("controlId") : -1);
			if (selectItem != null) {
				fragmentResult.putParcelable("selectItem", selectItem);
				getParentFragmentManager().setFragmentResult("itemClicked", fragmentResult);
			} else {
				fragmentResult.putString("searchKey", searchEditText.getText().toString());
				getParentFragmentManager().setFragmentResult("newItemSelected", fragmentResult);
			}
			// The result is set before the back press, so the receiver has it by the time this
			// screen closes.
			getActivity().onBackPressed();
		}
	}

	@Override
	public void loadRecentResults() {
	}

	@Override
	public void editRecentSearch(SelectItem item, boolean delete) {
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_contragent_search;
	}

	@Override
	public int getRecentSize() {
		// A capacity of 0, matching the empty recent-result hooks above.
		return 0;
	}

	public static class SearchResultItemHolder extends RecyclerView.ViewHolder {
		public TextView name;
		public TextView inn;
		public TextView account;

		public SearchResultItemHolder(View itemView) {
			super(itemView);
			name = itemView.findViewById(R.id.name);
			inn = itemView.findViewById(R.id.inn);
			account = itemView.findViewById(R.id.account);
		}
	}

	public static class SearchCategoryItemHolder extends RecyclerView.ViewHolder {
		public TextView title;

		public SearchCategoryItemHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.title);
		}
	}

	public static class SearchRequestListener extends InsteadOfContentRequestListener<SearchContragentFragment> {

		public SearchRequestListener(SearchContragentFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle b) {
			// Replaces items with the list that AppUtils.addAll builds from extra.result.
			fragment.items = AppUtils.addAll(null, b.getParcelableArrayList("extra.result"), null);
			// Recording the answered text makes onContentChanged treat the current search as
			// finished and show the list.
			fragment.lastResultString = b.getString("extra.resultString");
			fragment.onContentChanged();
		}
	}
}
