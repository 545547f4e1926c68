/*
 * Test-screen button that requests server info and, when the request succeeds, shows its south and
 * north unit values in a toast.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.api.model.ServerInfo;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.GetServerInfo;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.request.SimpleListener;

public final class TestServerInfoClickListener implements View.OnClickListener {
	private final TestFragment fragment;

	public TestServerInfoClickListener(final TestFragment fragment) {this.fragment = fragment;}

	@Override
	public void onClick(final View v) {
		final RequestManager manager = RequestManager.getInstance();
		final Request request = new GetServerInfo();
		// The listener is attached before execute so the response has a receiver; only success is
		// handled.
		request.listener = new SimpleListener() {
				@Override
				public void onSuccess(final Object info) {
					// The result is cast to ServerInfo, the type this request is expected to
					// deliver.
					fragment.toast("South :" + ((ServerInfo) info).southUnit +
						"\nNorth :" + ((ServerInfo) info).northUnit);
				}
			};
		// The shared RequestManager runs the request; the toast appears later, from the listener.
		manager.execute(request);
	}
}
