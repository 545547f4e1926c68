/*
 * Sends a logout request to the server and then clears the local session; the shared INSTANCE lets
 * callers pass it wherever a Runnable is expected.
 */
package ru.taltavia.faktura.jur.ui.activity;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.LogoutRequest;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.service.RequestService;

public final class LogoutRunnable implements Runnable {
    public static final LogoutRunnable INSTANCE = new LogoutRunnable();

    @Override
    public void run() {
        try {
            RequestManager.getInstance();
            LogoutRequest request = new LogoutRequest();
            AbstractSession.updateSessionTimeout();
            // syncCall waits for the response on the current thread, so this runnable blocks for
            // the length of the network request.
            RequestService.syncCall(request);
        } catch (DataException | ConnectionException | CustomRequestException e) {
            e.printStackTrace();
        }
        // The reset comes after the catch, so the local session is cleared even when the request
        // fails with one of the three caught exceptions.
        AbstractSession.resetSession();
    }
}
