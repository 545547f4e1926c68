/*
 * Adds mark-all-as-viewed behaviour to fragments that supply a list of Viewable items, its adapter
 * and an event type. Default methods check for unviewed items, mark all items viewed and refresh
 * the adapter, ask the user before sending a read-all request, and broadcast counter changes
 * through LocalBroadcastManager with the event type's name as the action. The read-all listener
 * calls viewAllDocuments only after the server answers, so local state changes after the request
 * succeeds.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.ViewDocumentsRequest;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.Viewable;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Интерфейс для фрагментов, у которых есть возможность
 * просмотра всех просматриваемых данных разом
 */
public interface ViewEventFragment {

    /**
     * Null stops the dialog and both counter broadcasts.
     */
    EventType getEventType();

    ArrayList<? extends Viewable> getViewableList();

    RecyclerView.Adapter getViewableAdapter();

    /**
     * Есть ли на экране непросмотренные документы
     *
     * @return - наличие
     */
    default boolean hasNotViewedDocuments() {
        // A null or empty list counts as having no unviewed documents.
        ArrayList<? extends Viewable> objects = getViewableList();
        if (objects != null && !objects.isEmpty()) {
            for (Viewable x: objects) {
                if (!x.isViewed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Пометить все документы на экране как просмотренные
     */
    default void viewAllDocuments() {
        // set all viewed
        ArrayList<? extends Viewable> objects = getViewableList();
        if (objects != null) {
            for (Viewable x : objects) {
                x.setViewed();
            }
        }
        // update data in adapter on screen
        if (getViewableAdapter() != null) {
            getViewableAdapter().notifyDataSetChanged();
        }
        // send broadcast message that resets the counter
        if (getEventType() != null) {
            // Sent with the event type's name as action and COUNT_SET of 0; nothing is sent
            // without an event type.
            LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                    .sendBroadcast(new Intent(getEventType().name()).putExtra("COUNT_SET", 0));
        }
    }

    /**
     * Показать диалоговое окно о пометке всех документов на экране как просмотренных
     *
     * @param ctx - контекст
     * @param <T> - класс фрагмента для слушателя запроса
     */
    default <T extends DataDroidFragment & ViewEventFragment>
            void showViewAllDialog(T ctx) {
        if (ctx.getActivity() != null && getEventType() != null) {

            ViewDocumentsRequest request;
            // Only RETURNED_DOCUMENTS and PAYMENT_RETURNED have read-all paths; any other type
            // gets a request with an empty path.
            if (getEventType() == EventType.RETURNED_DOCUMENTS) {
                request = new ViewDocumentsRequest("json/freedocuments/readAll");

            } else if (getEventType() == EventType.PAYMENT_RETURNED) {
                request = new ViewDocumentsRequest("json/payments/readAllRejected");

            } else {
                request = new ViewDocumentsRequest("");
            }

            // On a successful answer the listener marks documents viewed on ctx, the fragment it
            // was built with.
            OverContentRequestListener<T> listener =
                    new OverContentRequestListener<T>(ctx) {
                        @Override
                        public void setBundle(Bundle data) {
                            fragment.viewAllDocuments();
                        }
                    };

            final AlertDialog.Builder alert = new AlertDialog.Builder(ctx.getActivity());
            alert.setMessage(R.string.read_all_message);
            alert.setPositiveButton(R.string.read_all, (dialog, which) -> {
                // The listener is attached and the request sent only when the user confirms; the
                // negative button just closes the dialog.
                request.listener = listener;
                ctx.sendRequest(request);
            });
            alert.setNegativeButton(R.string.negative, null);
            alert.show();
        }
    }

    /**
     * Разослать изменение счетчика непросмотренных документов
     */
    default void broadcastCountChanged(EventType eventType, int count) {
        if (eventType != null) {
            // COUNT_CHANGE carries the given count for this event type; a null type sends nothing.
            final Intent intent = new Intent(eventType.name()).putExtra("COUNT_CHANGE", count);
            LocalBroadcastManager.getInstance(CoreApp.getAppContext()).sendBroadcast(intent);
        }
    }
}
