/*
 * Shows the same rates as CoursesFragment inside a bottom sheet, reusing its loading and setRates
 * but replacing the layout and the per-bank block. The sheet starts hidden and is collapsed into
 * view only when loading ends through removeSwipeRefreshing. Back, the arrow or a tap outside hide
 * it, and reaching the hidden state calls the activity's onBackPressed to close the screen.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CoursesPopupFragment extends CoursesFragment implements View.OnClickListener, BackInterface {

	/**
	 * Behavior of the bottom_sheet view, created in onCreateView.
	 */
	public BottomSheetBehavior sheetBehavior;
	/**
	 * Scrolled back to the top each time the sheet is hidden.
	 */
	private View scrollingView;

	@Override
	public boolean availableWithoutSession() {
		return true;
	}

	@Override
	public boolean customBackBehaviour() {
		// Returns true when it consumes back by hiding the sheet; if the sheet is already hidden
		// it returns false so back is handled elsewhere.
		if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
			scrollingView.setScrollY(0);
			sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			return true;
		}
		return false;
	}

	@Override
	public ViewGroup getBankRatesLayout(LayoutInflater inflater, String bankName) {
		// The popup block puts the bank name in the bank label that the parent hides.
		inflater.inflate(R.layout.item_bank_rates_popup, itemsView);
		ViewGroup bankView = (ViewGroup) itemsView.getChildAt(itemsView.getChildCount() - 1);

		((TextView) bankView.findViewById(R.id.bank)).setText(bankName);
		return bankView;
	}

	@Override
	public boolean onCancelButtonClicked(int requestCode) {
		// After the base handling, the popup is closed through the activity's back handling.
		boolean cancel = super.onCancelButtonClicked(requestCode);
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.onBackPressed();
		}

		return cancel;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.arrow || v.getId() == R.id.touch_outside) {
			customBackBehaviour();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_popup_courses, container, false);
		AppUtils.applyTopAndBottomInset(layout.findViewById(R.id.bottom_sheet));

		scrollingView = layout.findViewById(R.id.scroll_view);

		sheetBehavior = BottomSheetBehavior.from(layout.findViewById(R.id.bottom_sheet));
		sheetBehavior.setHideable(true);
		// Kept hidden until removeSwipeRefreshing collapses it after the load.
		sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {

			@Override
			public void onSlide(@NonNull View view, float v) {
				// ignored
			}

			@Override
			public void onStateChanged(@NonNull View view, int state) {
				// Any route to the hidden state, a swipe or customBackBehaviour, closes the
				// fragment.
				if (state == BottomSheetBehavior.STATE_HIDDEN) {
					MainActivity activity = (MainActivity) getActivity();
					if (activity != null) {
						activity.onBackPressed();
					}
				}
			}
		};
		sheetBehavior.setBottomSheetCallback(callback);

		UiUtils.tintProgressBar((ProgressBar) layout.findViewById(R.id.progress), R.color.toolbar_text);

		layout.findViewById(R.id.arrow).setOnClickListener(this);
		layout.findViewById(R.id.touch_outside).setOnClickListener(this);

		itemsView = layout.findViewById(R.id.content);

		viewState = new ViewState(layout, savedInstanceState, true);

		return layout;
	}

	@Override
	public void removeSwipeRefreshing() {
		// Posted to run later on the UI thread rather than inside the listener call, showing the
		// sheet in its collapsed state.
		scrollingView.post(() -> sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
	}
}
