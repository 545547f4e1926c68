/*
 * Base for search screens that query a server as the user types, and show a list of recent picks
 * when there is nothing to search. onSearchTextChanged debounces input with message 1 on
 * requestHandler. Once that message fires, handleMessage clears lastResultString and starts a new
 * request built by the subclass. The subclass's result listener fills lastResultString and calls
 * onContentChanged, which decides whether to keep showing progress or show content. Subclasses
 * supply the layout, adapter, request, search text and recent-list handling.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.jur.ui.inner.FixedArrayList;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public abstract class SearchByServerFragment extends DataDroidFragment implements SearchByServerAdapter.Listener, Handler.Callback {

	public SearchByServerAdapter adapter;
	/**
	 * Built with this fragment as callback, so the delayed search message is handled by
	 * handleMessage below.
	 */
	public Handler requestHandler = new Handler(this);
	public ViewState viewState;
	/**
	 * Text of the last search whose results were delivered; it is reset to empty when a new
	 * request starts, so the current text differs from it until results arrive.
	 */
	public String lastResultString;

	public ArrayList<SelectItem> recentResults;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public boolean handleMessage(Message message) {
		// Returning false lets the Handler run its own handleMessage too, which on a plain Handler
		// does nothing.
		if (message.what == 1) {
			lastResultString = "";
			// Only the newest request is kept in requestList, so onContentChanged sees one request
			// in flight.
			requestList.clear();
			Request r = getRequest();
			mRequestManager.execute(r);
			requestList.add(r);
		}
		return false;
	}

	public void onContentChanged() {
		String s = getSearchString();
		// Non-empty text that has no results yet keeps progress visible while a request is
		// tracked; empty text, or text equal to lastResultString, shows the list with recent
		// items.
		if (!s.equals(lastResultString) && !s.isEmpty()) {
			if (!requestList.isEmpty()) {
				viewState.setProgressShowImmediately();
			}
		} else {
			adapter.recentItems = recentResults;
			adapter.notifyDataSetChanged();
			viewState.setAllVisibility(View.VISIBLE, View.GONE, View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the parent manager under deleteFromDialog and tied to this fragment's
		// lifecycle; each item received is passed to editRecentSearch with delete set to true.
		getParentFragmentManager().setFragmentResultListener("deleteFromDialog", this, (requestKey, result) -> {
			SelectItem item = result.getParcelable("item");
			editRecentSearch(item, true);
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), container, false);

		// The list's capacity comes from getRecentSize, and the list must exist before
		// loadRecentResults fills it.
		recentResults = new FixedArrayList<>(getRecentSize());
		loadRecentResults();

		viewState = new ViewState(view, savedInstanceState, false, R.drawable.empty_search);

		// Assumes the ViewState content view is a RecyclerView.
		RecyclerView recycler = (RecyclerView) viewState.content;
		// The adapter must be set here because onContentChanged at the end of this method uses it.
		recycler.setAdapter(adapter = getAdapter());
		recycler.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(), -1, R.drawable.divider));

		// The search text is normally empty at this point, so this first call shows the recent
		// results.
		onContentChanged();
		return view;
	}

	public abstract void loadRecentResults();

	public abstract SearchByServerAdapter getAdapter();

	public abstract Request getRequest();

	public abstract String getSearchString();

	public abstract void editRecentSearch(SelectItem item, boolean delete);

	public abstract int getLayout();

	public abstract int getRecentSize();

	@Override
	public void onItemClick(SelectItem item) {
		editRecentSearch(item, false);
	}

	public void onSearchTextChanged(String text, boolean immediate) {
		text = text.trim();
		// Each call drops any pending search. Typing abcd quickly with a minimum of 3 schedules a
		// search at abc, then replaces it at abcd, so only one request fires, 1250 ms after the
		// last keystroke.
		requestHandler.removeMessages(1);
		if (text.length() >= adapter.getMinSymbolsForSearch()) {
			if (!text.equals(lastResultString)) {
				// A delay of 0 fires on the next loop pass, but still goes through handleMessage.
				requestHandler.sendEmptyMessageDelayed(1, immediate ? 0 : 1250);
				viewState.setProgressShowImmediately();
			} else {
				onContentChanged();
			}
		} else {
			onContentChanged();
		}
	}
}
