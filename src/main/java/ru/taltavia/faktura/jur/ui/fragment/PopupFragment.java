/*
 * Base for bottom-sheet popups: it inflates a shared layout whose content view subclasses fill,
 * starts the sheet hidden and expands it once started. Closing by arrow, outside touch or back
 * hides the sheet, and reaching the hidden state calls the activity's back press. The backdrop is
 * blurred unless a subclass turns that off.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.UiUtilsBlurredBackgroundPreDrawListener;

public abstract class PopupFragment extends DataDroidFragment implements View.OnClickListener, BackInterface {
	public BottomSheetBehavior sheetBehavior;
	public View scrollingView;
	public ViewGroup content;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_popup_base, container, false);

		root.findViewById(R.id.collapse_arrow).setOnClickListener(this);
		root.findViewById(R.id.touch_outside).setOnClickListener(this);
		scrollingView = root.findViewById(R.id.scroll_view);
		content = root.findViewById(R.id.content);
		sheetBehavior = BottomSheetBehavior.from(root.findViewById(R.id.bottom_sheet));
		sheetBehavior.setHideable(true);
		// Starting hidden lets the expand posted in onStart slide the sheet up into view.
		sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			}

			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				// Any path to hidden, including a swipe, ends in a back press; when
				// customBackBehaviour then sees the sheet already hidden it returns false.
				if (newState == BottomSheetBehavior.STATE_HIDDEN) {
					MainActivity activity = (MainActivity) getActivity();
					if (activity != null) activity.onBackPressed();
				}
			}
		});
		AppUtils.applyTopAndBottomInset(root.findViewById(R.id.bottom_sheet));

		if (isBlurredBackground()) {
			// blur the background once the view is about to be drawn
			FragmentActivity activity = getActivity();
			ViewTreeObserver observer = root.getViewTreeObserver();
			// A dead observer cannot take listeners, so the blur is skipped rather than registered
			// on it.
			if (observer.isAlive()) {
				observer.addOnPreDrawListener(new UiUtilsBlurredBackgroundPreDrawListener(activity, root, R.color.toolbar_shadow));
			}
		}
		else {
			root.setBackgroundResource(R.color.toolbar_shadow);
		}

		return root;
	}

	public boolean isBlurredBackground() {
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Posting waits until the view has been laid out, so the sheet expands from its hidden
		// position.
		scrollingView.post(() -> sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED));
	}

	public boolean isSettlingState() {
		return sheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.collapse_arrow:
			case R.id.touch_outside:
				customBackBehaviour();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean customBackBehaviour() {
		// Scrolling to the top before hiding means a later expand starts from the top of the
		// content.
		if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
			scrollingView.setScrollY(0);
			sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			return true;
		}

		return false;
	}
}
