/*
 * Routes request callbacks to a DataDroidFragment and ignores any request that is not in the
 * fragment's requestList. mRequestList is that same list, shared by reference, so removals made
 * here are seen by the fragment. Finished and custom-error callbacks remove the request from the
 * list, but connection errors leave it there. getType() chooses the presentation: type 1 removes
 * the progress view on finish, and type 2 shows connection error text in place of the content.
 * Every other case shows an error dialog. Subclasses supply setBundle and may override
 * removeSwipeRefreshing.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Класс слушателя запросов, устанавливается во фрагментах, в которых возможен
 * показ ошибки при выполнении запроса.
 */
public abstract class FragmentListener<Fragment extends DataDroidFragment>
		implements RequestListener {

	public Fragment fragment;

	public List<Request> mRequestList;

	/**
	 * The fragment must be non-null, because its requestList is read before the field is assigned.
	 */
	public FragmentListener(Fragment fragment) {
		mRequestList = fragment.requestList;
		this.fragment = fragment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Context getContext() {
		// Returns the application context, so it works even when the fragment is detached.
		return FakturaApp.getContext();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onProgress(double progress) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestConnectionError(Request request, String message) {
		// A request this fragment no longer tracks, whether already removed or never added, is
		// dropped silently.
		if (!mRequestList.contains(request)) {
			return;
		}

		AppUtils.logLastNetworkException(request, message);

		ViewStateInterface vs = getViewState();
		if (vs != null) {
			vs.progressHide();
		}
		// The spinner is stopped before the error is shown, in both presentation branches.
		removeSwipeRefreshing();
		// тип 2: текст ошибки показывается вместо контента
		if (getType() == 2
				&& vs instanceof ViewState) {
			// Type 2 only applies when the view state is a concrete ViewState. The message
			// replaces the empty-view text, which is skipped when emptyText is null.
			ViewState viewState = (ViewState) vs;

			TextView emptyText = viewState.emptyText;
			if (emptyText != null) {
				emptyText.setText(message);
			}
			viewState.setEmptyShowWithoutText(View.VISIBLE, View.GONE);
		} else {
			// Any type other than 2, or a view state that is not a ViewState, falls back to a
			// dialog.
			fragment.showRequestErrorDialog(message);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		if (!mRequestList.contains(request)) {
			return;
		}

		AppUtils.logLastCustomException(request, e);

		// Removed before the dialog is shown, so a second callback for the same request is
		// ignored.
		mRequestList.remove(request);

		ViewStateInterface vs = getViewState();
		if (vs != null) {
			vs.progressHide();
		}
		removeSwipeRefreshing();
		fragment.showCustomErrorDialog(e, request, getType());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestFinished(Request request, Bundle bundle) {
		if (!mRequestList.contains(request)) {
			return;
		}

		mRequestList.remove(request);
		// getViewState() is evaluated twice, and both calls read the fragment's current view
		// state.
		if (getType() == 1 && getViewState() != null) {
			getViewState().setProgressRemove();
		}
		// setBundle runs only after the request has left the list, and it runs before the swipe
		// indicator is cleared.
		setBundle(bundle);
		removeSwipeRefreshing();
	}

	/**
	 * Метод вызывается при успешном завершении запроса, результат запроса передается в параметре bundle.
	 *
	 * @param bundle - бандл с данными, полученными при завершении запроса
	 */
	public abstract void setBundle(Bundle bundle);

	@Nullable
	public ViewStateInterface getViewState() {
		// Returns null when there is no fragment or the fragment has no view state, so every
		// caller null-checks it.
		return fragment != null ? fragment.getViewState() : null;
	}

	/**
	 * Does nothing by default. InsteadOfContentRequestListener overrides it to stop
	 * pull-to-refresh.
	 */
	public void removeSwipeRefreshing() {

	}
}
