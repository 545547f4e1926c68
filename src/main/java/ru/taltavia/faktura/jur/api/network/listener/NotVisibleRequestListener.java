package ru.taltavia.faktura.jur.api.network.listener;

import android.content.Context;
import android.os.Bundle;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

/**
 * Слушатель запросов, результат и ошибки которых не показываются пользователю.
 * Для фрагментов стандартная реализация {@link FragmentListener}
 */
public abstract class NotVisibleRequestListener implements RequestListener {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Context getContext() {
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
		// There is no request-list check here: every callback is handled, and both error kinds end
		// in onError after logging.
		AppUtils.logLastNetworkException(request, message);

		onError(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestCustomError(Request request, CustomRequestException e) {
		AppUtils.logLastCustomException(request, e);

		onError(request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRequestFinished(Request request, Bundle bundle) {
		// No error handling wraps this. Whatever setBundle does runs for every finished request.
		setBundle(bundle);
	}

	/**
	 * Type 4, used for requests whose outcome is not shown.
	 */
	@Override
	public int getType() {
		return 4;
	}

	/**
	 * Вызывается в случае ошибки выполнения запроса.
	 *
	 * @param r - выполненный запрос
	 */
	public void onError(Request r) {

	}

	/**
	 * Метод вызывается при успешном завершении запроса, результат запроса передается в параметре bundle.
	 *
	 * @param bundle - бандл с данными, полученными при завершении запроса
	 */
	public abstract void setBundle(Bundle bundle);

}
