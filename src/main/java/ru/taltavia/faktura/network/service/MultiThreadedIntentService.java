package ru.taltavia.faktura.network.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Like IntentService, but the intents are handled in parallel on a small thread pool. The service
 * stops itself once every started intent has been handled.
 */
public abstract class MultiThreadedIntentService extends Service {

	public static final int THREAD_COUNT = 4;

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public ExecutorService executor;
	/** Intents started and not yet handled; touched on the main thread only. */
	public int pending;
	public int lastStartId;

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newFixedThreadPool(THREAD_COUNT);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		pending++;
		lastStartId = startId;
		executor.execute(() -> {
			try {
				onHandleIntent(intent);
			} finally {
				mainHandler.post(this::onIntentHandled);
			}
		});
		return START_NOT_STICKY;
	}

	public final void onIntentHandled() {
		if (--pending == 0) {
			stopSelf(lastStartId);
		}
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on a worker thread, one call per intent passed to startService.
	 */
	public abstract void onHandleIntent(Intent intent);
}
