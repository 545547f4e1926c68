/*
 * Shows help for users who cannot log in, with a single action row that opens a contacts popup
 * through the hosting MainActivity. onCreateView inflates the layout and appends one row to the
 * actions container. It gives that row the menu_contacts id so that onClick can recognise it, and
 * sets up toolbar back navigation and insets. onViewCreated then slides the whole actions
 * container up into place, and starts each row's background transition and icon bounce with delays
 * that grow by row index.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.utils.Metrics;

/**
 * Экран с информацией о восстановлении или контактами при проблемах со входом
 */
public class RecoverLoginFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// The cast assumes the host is a MainActivity; the null check covers a click that arrives
		// after the fragment is detached.
		MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.menu_contacts:
				activity.addPopupToBackStack(ContactsPopupFragment.newInstance());
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forgot_login, container, false);
		ViewGroup actions = rootView.findViewById(R.id.actions);

			inflater.inflate(R.layout.login_item, actions, true);
			// Inflating with attachToRoot true returns the parent rather than the new row, so the
			// row is fetched as the container's last child.
			View item = actions.getChildAt(actions.getChildCount() - 1);
			((ImageView) item.findViewById(R.id.icon)).setImageResource(R.drawable.ic_login_contacts);
			((TextView) item.findViewById(R.id.text)).setText(R.string.bank_contacts);
			// The row takes the id that the switch in onClick tests for; without it the click
			// would be ignored.
			item.setId(R.id.menu_contacts);
			item.setOnClickListener(this);

		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(__ -> getActivity().onBackPressed());
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyInsets(rootView, false, true, false);
		
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ViewGroup actions = view.findViewById(R.id.actions);
		// The container starts four EDGE_MARGIN units below its place and eases up to offset 0
		// over 200 ms.
		ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(actions, "translationY", Metrics.EDGE_MARGIN * 4, 0);
		viewAnimator.setInterpolator(new DecelerateInterpolator());
		viewAnimator.setDuration(200);
		viewAnimator.start();
		
		for (int i = 0; i < actions.getChildCount(); i++) {
			View icon = actions.getChildAt(i);
			((TransitionDrawable) icon.findViewById(R.id.bg).getBackground()).startTransition(200 + i * 200);
			// Bounce delays are staggered by 100 ms per row, so row 2 starts 200 ms after row 0.
			AnimUtils.bounceItemIcon(icon, icon.findViewById(R.id.icon), Metrics.dpToPx(84), -Metrics.EDGE_MARGIN, i * 100);
		}
	}
}
