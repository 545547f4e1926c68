/*
 * Holds login state for one static session instance and drives its inactivity expiry. The
 * constructor restores the stored instance id and empties or installs the process-wide cookie
 * manager; the static helpers all read instance and do nothing, or return false or null, until it
 * is assigned. updateSessionTimeout turns timeout seconds into an elapsed-realtime deadline, and
 * restartTimeoutHandler schedules an ExpiryHandler message for it. When that message fires, a
 * foreground app is logged out at once, while a background app only has expired set, which
 * expired() reports later.
 */
package ru.taltavia.faktura.network;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.utils.ActivityLifecycleHandler;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.LogUtils;
import ru.taltavia.faktura.security.KeyStoreClient;
import ru.taltavia.faktura.utils.CoreApp;

public abstract class AbstractSession {

	@Nullable
	public static AbstractSession instance;
	@NonNull
	public final Handler handler;

	public boolean logged;
	public String jwtToken;
	public String instanceId;
	public int timeout;
	public boolean expired;
	public long expirationTime;

	public AbstractSession(SharedPreferences preferences) {
		// Handler's no-argument constructor binds to the Looper of the thread that creates the
		// session.
		handler = new ExpiryHandler();
		String encrypted = preferences.getString("app_preference", null);
		try {
			instanceId = KeyStoreClient.decrypt(encrypted);
		} catch (DataException e) {
			// If decryption throws, the stored preference string is kept unchanged as the instance
			// id.
			instanceId = encrypted;
		}
		// Cookies left from an earlier session are removed, or a fresh CookieManager becomes the
		// default, so the session starts with an empty store.
		CookieHandler defaultHandler = CookieHandler.getDefault();
		if (defaultHandler instanceof CookieManager) {
			((CookieManager) defaultHandler).getCookieStore().removeAll();
		} else {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	public static boolean logged() {
		return instance != null && instance.logged;
	}

	public static String getSessionId() {
		// Looks only at cookies stored for Request.baseUrl and matches the name
		// case-insensitively; returns null when there is no CookieManager or no such cookie.
		CookieHandler defaultHandler = CookieHandler.getDefault();
		if (defaultHandler instanceof CookieManager) {
			URI uri = URI.create(Request.baseUrl);
			List<HttpCookie> cookies = ((CookieManager) defaultHandler).getCookieStore().get(uri);
			if (cookies != null) {
				for (HttpCookie cookie : cookies) {
					if ("JSESSIONID".equalsIgnoreCase(cookie.getName())) {
						return cookie.getValue();
					}
				}
			}
		}
		return null;
	}

	public static boolean expired() {
		if (instance != null) {
			// The deadline is also checked here, so a session past it reads as expired even if no
			// expiry message has been handled; an expirationTime of 0 means no deadline.
			if (instance.expirationTime > 0 && SystemClock.elapsedRealtime() > instance.expirationTime) {
				instance.expired = true;
			}
			// Expiry only counts for a logged-in session.
			return instance.logged && instance.expired;
		}
		return false;
	}

	public static void resetSession() {
		if (instance == null) return;
		instance.logged = false;
		instance.jwtToken = null;
		instance.timeout = 0;
		instance.expired = false;
		instance.expirationTime = 0;
		// With timeout now 0, this keeps expirationTime at 0 and only cancels any pending expiry
		// message.
		updateSessionTimeout();
		CookieHandler defaultHandler = CookieHandler.getDefault();
		if (defaultHandler instanceof CookieManager) {
			((CookieManager) defaultHandler).getCookieStore().removeAll();
		}
	}

	public static void updateSessionTimeout() {
		if (instance != null) {
			// A timeout of 60 seconds or less leaves the previous deadline in place; a timeout of
			// 300 gives a deadline of now plus 300000 ms.
			if (instance.timeout > 60) {
				instance.expirationTime = SystemClock.elapsedRealtime() + instance.timeout * 1000;
			}
			restartTimeoutHandler();
		}
	}

	public static void restartTimeoutHandler() {
		if (instance != null) {
			instance.handler.removeMessages(ExpiryHandler.MESSAGE_EXPIRE);
			// Nothing is scheduled without a deadline; a deadline already past gives a negative
			// delay, which Handler treats as zero.
			if (instance.expirationTime > 0) {
				long delayMillis = instance.expirationTime - SystemClock.elapsedRealtime();
				instance.handler.sendEmptyMessageDelayed(ExpiryHandler.MESSAGE_EXPIRE, delayMillis);
			}
		}
	}

	public static class ExpiryHandler extends Handler {

		static final int MESSAGE_EXPIRE = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_EXPIRE:
					if (instance != null) {
						AbstractSession session = (Session) instance;
						FakturaApp app = (FakturaApp) CoreApp.instance;
						ActivityLifecycleHandler callbacks = app.callbacks;
						// app is in foreground while more activities were resumed than paused
						if (callbacks.resumed > callbacks.paused) {
							BaseActivity activity = app.getCurrentBaseActivity();
							if (activity != null) {
								activity.onLogout(true, false, null);
								LogUtils.d("Session:", "expire in foreground");
							}
						} else {
							// Only the flag is set here; expired() reports it later while the
							// session is still logged in.
							session.expired = true;
							LogUtils.d("Session:", "expire in background");
						}
					}
					break;
				default:
					break;
			}
		}

	}

	public interface AvailableHost {
		boolean availableWithoutSession();
	}

	public interface ResetHost {
		boolean needReset();
	}
}
