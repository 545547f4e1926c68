/*
 * Takes the result of the card motions request and turns it into LiveData updates on a
 * CorpCardMotionsViewModel: the sorted list goes to motions and a ViewStateInfo goes to viewState.
 * Success, connection error and server error each post one state. The empty-list message depends
 * on whether the model's filter is empty.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Puts the loaded card motions and the screen state into the view model's LiveData.
 */
public class CorpCardMotionsViewModelRequestListener implements RequestListener {
	public final CorpCardMotionsViewModel model;

	public CorpCardMotionsViewModelRequestListener(CorpCardMotionsViewModel model) {
		this.model = model;
	}

	@Override
	public Context getContext() {
		return FakturaApp.getContext();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void onProgress(double percentage) {

	}

	@Override
	public void onRequestFinished(Request r, Bundle state) {
		// The list is stored under the request path as its key, and a missing key gives null.
		final ArrayList<CardMotion> list = state.getParcelableArrayList("json/card/motions");
		if (list != null) {
			// Newest first, by the date each motion shows.
			Collections.sort(list, CardMotionDateComparator.INSTANCE);
		}
		// A null list is posted as it is, so observers of motions must accept null.
		model.motions.postValue(list);
		// Example: 3 motions give the content state. A null or empty list gives the filter message
		// when the filter is non-empty, and the plain empty message otherwise.
		if (list != null && !list.isEmpty()) {
			model.viewState.postValue(new ViewState.ViewStateInfo(true, false, false, false, null, -1));
		} else if (!model.filter.isEmpty()) {
			model.viewState.postValue(ViewState.ViewStateInfo.empty(R.string.corp_card_motions_empty_filter));
		} else {
			model.viewState.postValue(ViewState.ViewStateInfo.empty(R.string.corp_card_motions_empty));
		}
	}

	@Override
	public void onRequestConnectionError(Request r, final String errorMessage) {
		// The callbacks use postValue because they may run off the main thread. load() itself
		// uses setValue.
		model.viewState.postValue(new ViewState.ViewStateInfo(false, false, true, false, errorMessage, -1));
	}

	@Override
	public void onRequestCustomError(Request r, CustomRequestException exception) {
		// The text comes from ErrorHandler, built from the exception's errorCode with its message
		// passed along.
		String errorString = ErrorHandler.getTextError(FakturaApp.getContext(), exception.errorCode, exception.getMessage());
		// Posts the same state as a connection error; only the text differs.
		model.viewState.postValue(new ViewState.ViewStateInfo(false, false, true, false, errorString, -1));
	}
}
