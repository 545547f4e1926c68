package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.api.network.request.GetCardMotionsRequest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.StatementFilterFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Loads corporate card motions for the current filter and exposes the list and screen state as
 * LiveData.
 */
public class CorpCardMotionsViewModel extends ViewModel {

	public MutableLiveData<ArrayList<CardMotion>> motions = new MutableLiveData<>();
	public MutableLiveData<ViewState.ViewStateInfo> viewState = new MutableLiveData<>();
	public StatementFilterFragment.Filter filter;

	public void load() {
		if (filter != null) {
			// On the first load (no motions yet) a fresh state is set. A reload copies
			// showContent, showRepeat and the empty text from the current state, so viewState must
			// already hold a value.
			viewState.setValue(motions.getValue() == null ? new ViewState.ViewStateInfo(false, true, false, false, null, -1)
					: new ViewState.ViewStateInfo(viewState.getValue().showContent, false, viewState.getValue().showRepeat, true, viewState.getValue().emptyText, viewState.getValue().emptyTextId));
			Request request = new GetCardMotionsRequest(filter);
			request.listener = new RequestListener() {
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
					final ArrayList<CardMotion> list = state.getParcelableArrayList("json/card/motions");
					motions.postValue(list);
					if (list != null && !list.isEmpty()) {
						// Sorted ascending by docDate.
						Collections.sort(list, (o1, o2) -> o1.docDate.compareTo(o2.docDate));
						viewState.postValue(new ViewState.ViewStateInfo(true, false, false, false, null, -1));
					} else if (!filter.isEmpty()) {
						viewState.postValue(ViewState.ViewStateInfo.empty(R.string.corp_card_motions_empty_filter));
					} else {
						viewState.postValue(ViewState.ViewStateInfo.empty(R.string.corp_card_motions_empty));
					}
				}

				@Override
				public void onRequestConnectionError(Request r, final String errorMessage) {
					// The callbacks use postValue because they may run off the main thread. load()
					// itself uses setValue.
					viewState.postValue(new ViewState.ViewStateInfo(false, false, true, false, errorMessage, -1));
				}

				@Override
				public void onRequestCustomError(Request r, CustomRequestException exception) {
					String errorString = ErrorHandler.getTextError(FakturaApp.getContext(), exception.errorCode, exception.getMessage());
					viewState.postValue(new ViewState.ViewStateInfo(false, false, true, false, errorString, -1));
				}
			};
			RequestManager.getInstance().executeInSession(request);
		} else {
			// Without a filter no request is sent.
			viewState.setValue(ViewState.ViewStateInfo.empty(R.string.no_operations));
		}
	}
}
