/*
 * Test-screen button that forces a recheck of the location database. It deletes the stored
 * last-update date, then asks ObjectsLocationUpdate whether a request is needed.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.SharedPreferences;
import android.view.View;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public final class TestLocationUpdateClickListener implements View.OnClickListener {
	/**
	 * The listener holds no state, so one shared instance serves every button.
	 */
	public static final TestLocationUpdateClickListener INSTANCE = new TestLocationUpdateClickListener();

	@Override
	public void onClick(final View v) {
		final RequestManager manager = RequestManager.getInstance();
		final SharedPreferences prefs = FakturaApp.getPrefs();
		// apply() updates the in-memory preferences at once, so checkNeedRequest below already
		// sees the key removed.
		prefs.edit().remove("LAST_UPDATE_DATE_OF_LOCATION_DB").apply();
		ObjectsLocationUpdate.checkNeedRequest(prefs, manager);
	}
}
