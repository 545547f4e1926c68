/*
 * View model that holds card motions and their view state, and loads the motions by filter.
 */
package ru.taltavia.faktura.jur.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.GetCardMotionsRequest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.StatementFilterFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardMotionsViewModel extends ViewModel {

	public MutableLiveData<ArrayList<CardMotion>> motions = new MutableLiveData<>();
	public MutableLiveData<ViewState.ViewStateInfo> viewState = new MutableLiveData<>();
	public StatementFilterFragment.Filter filter;

	public void load() {
		if (filter != null) {
			// Before any motions arrive, a fresh state is built. After that, showContent,
			// showRepeat, emptyText and emptyTextId are copied from the current state, which must
			// then be non-null, and only the second and fourth arguments change.
			viewState.setValue(motions.getValue() == null ? new ViewState.ViewStateInfo(false, true, false, false, null, -1)
					: new ViewState.ViewStateInfo(viewState.getValue().showContent, false, viewState.getValue().showRepeat, true, viewState.getValue().emptyText, viewState.getValue().emptyTextId));
			Request request = new GetCardMotionsRequest(filter);
			request.listener = new CorpCardMotionsViewModelRequestListener(this);
			RequestManager.getInstance().executeInSession(request);
		} else {
			// With no filter, no request is sent and the no-operations empty state is shown.
			viewState.setValue(ViewState.ViewStateInfo.empty(R.string.no_operations));
		}
	}
}
