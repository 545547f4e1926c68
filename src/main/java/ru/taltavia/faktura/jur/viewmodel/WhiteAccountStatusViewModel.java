/*
 * Requests a white-account scoring for each bank client from BanksHelper, sending one network
 * request per client and collecting the answers in a shared map keyed by client. The success,
 * custom-error and connection-error callbacks of each request all go through answered. Answered
 * records a status for that client, which is null on failure or when no score comes back. Once the
 * map holds as many entries as there are clients, the whole map is posted to score. loadScores
 * sets bankClients before any request is sent, so the size check in answered always has a list to
 * compare against.
 */
package ru.taltavia.faktura.jur.viewmodel;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.GetWhiteAccountScoringRequest;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ScoreInfo;
import ru.taltavia.faktura.jur.model.ScoreStatus;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class WhiteAccountStatusViewModel extends ViewModel {

	/**
	 * Receives the scores map itself, not a copy, so observers read the same object that answered
	 * keeps writing into.
	 */
	@NonNull
	public final MutableLiveData<Map<BankClient,ScoreStatus>> score = new MutableLiveData<>();

	public List<BankClient> bankClients;
	public final Map<BankClient,ScoreStatus> scores = new HashMap<>();

	public void loadScores() {
		// Clearing first drops the answers from an earlier load, so the size check in answered
		// counts only this round's responses.
		scores.clear();
		bankClients = BanksHelper.getBankClientsForSpinner();
		// With no list, nothing is requested and score is never posted.
		if (bankClients == null) return;

		for (BankClient client : bankClients) {
			String inn = client.organization.inn;
			String bic = client.bank.bic;
			final Request request = new GetWhiteAccountScoringRequest(inn, bic);
			request.listener = new RequestListener() {
				@Override
				public Context getContext() {
					return FakturaApp.getContext();
				}
				@Override
				public int getType() {
					return 2;
				}
				@Override
				public void onProgress(double progress) {
				}
				@Override
				public void onRequestCustomError(Request request, CustomRequestException exception) {
					answered(client, null);
				}
				@Override
				public void onRequestConnectionError(Request request, String exceptionMessage) {
					answered(client, null);
				}
				@Override
				public void onRequestFinished(Request request, Bundle resultData) {
					// A missing parcelable under this key leaves the status null, the same as a
					// failed request.
					ScoreInfo scoreInfo = resultData.getParcelable("json/scoring/getScoring");
					ScoreStatus scoreStatus = null;
					if (scoreInfo != null) {
						scoreStatus = ScoreStatus.forScore(scoreInfo.score);
					}
					// Error callbacks also store a null status, so a failed request still counts
					// toward the client count.
					answered(client, scoreStatus);
				}
			};
			RequestManager.getInstance().execute(request);
		}
	}

	/** Stores a client's answer and publishes once every bank client has one. */
	private void answered(BankClient client, ScoreStatus status) {
		scores.put(client, status);
		// With three clients, the first two answers bring the size to 1 and then 2, and the third
		// brings it to 3 and publishes; postValue delivers to observers on the main thread.
		if (scores.size() == bankClients.size()) {
			score.postValue(scores);
		}
	}

}
