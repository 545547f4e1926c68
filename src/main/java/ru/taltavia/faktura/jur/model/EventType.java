package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Класс-перечисление для хранения различных типов событий
 */
@SuppressWarnings("SpellCheckingInspection")
public enum EventType {
    /**
     * Argument order: bg, text, title, emptyText, emptyImage, jsonName, url, eventTitle.
     */
    PAYMENT_TO_SIGN(R.drawable.rounded_count_bg, R.string.event_payment_to_sign, R.string.event_payment_to_sign_title, R.string.event_no_payment_to_sign, R.drawable.empty_payments_to_sign, "paymentsToSign", "getPaymentsToSignCounter", R.string.events_title),
    PAYMENT_RETURNED(R.drawable.rounded_count_red_bg, R.string.event_payment_returned, R.string.event_payment_returned_title, R.string.event_no_payment_returned, R.drawable.empty_payments_returned, "paymentsReturned", "getRejectedPaymentsCounter", R.string.events_title),
    URGENT_DOCUMENTS(R.drawable.rounded_count_red_bg, R.string.event_urgent_documents, R.string.event_urgent_documents_title, R.string.event_no_urgent_documents, R.drawable.empty_documents_urgent, "urgentMessage", "getUrgentFreeDocumentsCounter", R.string.events_title),
    RETURNED_DOCUMENTS(R.drawable.rounded_count_red_bg, R.string.event_returned_documents, R.string.event_returned_documents_title, R.string.event_no_returned_documents, R.drawable.empty_payments_returned, "freeDocumentsRejectedNew", "getNewRejectedFreeDocumentsCounter", R.string.events_title),
    /**
     * emptyImage is -1 here and is not a drawable id, so code that shows the empty image must test
     * for it.
     */
    BOOKER_CALENDAR(R.drawable.rounded_count_bg, R.string.event_booker, R.string.event_booker_title, R.string.no_objects, -1, "bookerEvents", "getBookerEvents", R.string.calendar_booker_title);

    /**
     * Фон круга с количеством событий данного типа
     */
    public int bg;
    /**
     * Текст для события
     */
    public int text;
    /**
     * Текст заголовка
     */
    public int title;
    /**
     * Текст для пустого списка событий
     */
    public int emptyText;
    /**
     * Изображение для пустого списка событий
     */
    public int emptyImage;
    /**
     * Json-название типа события
     */
    public String jsonName;
    /**
     * Url для запроса данного типа событий
     */
    public String url;
    /**
     * Название типа события
     */
    public int eventTitle;

    /**
     * Конструктор, в котором задаются поля
     */
    EventType(int bg, int text, int title, int emptyText, int emptyImage, String jsonName, String url, int eventTitle) {
        this.bg = bg;
        this.text = text;
        this.title = title;
        this.emptyText = emptyText;
        this.emptyImage = emptyImage;
        this.jsonName = jsonName;
        this.url = url;
        this.eventTitle = eventTitle;
    }

    /**
     * Вернуть EventType по названию (без учёта регистра)
     *
     * @param name название типа события
     * @return EventType, соответствующий данному названию, или null
     */
    public static EventType getByName(String name) {
        for (EventType type : EventType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
