/*
 * Classifies a request URL into a search kind by substring match and, from that kind, picks the
 * Gson target type for the server's JSON reply, either a single item or a list. Each kind also
 * carries a string resource for an add action, or zero where there is none.
 */
package ru.taltavia.faktura.jur.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.forms.SelectCodeItem;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Тип поиска: контрагент, банк, код бюджетной классификации или ОКТМО
 */
public enum SearchType {
    CONTRAGENT(R.string.add_new_contractor),
    BANK(0),
    KBK(R.string.add_new_budget_code),
    OKTMO(R.string.add_new_budget_code),
    NONE(0);

    public int actionId;

    SearchType(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Определяет тип поиска по url
     */
    public static SearchType getByUrl(String url) {
        if (url == null) return NONE;

        // Checks constants in declaration order and returns the first whose lowercased name occurs
        // in the lowercased URL, so ".../kbk/search" gives KBK and a URL containing both
        // "contragent" and "bank" resolves to CONTRAGENT.
        for (SearchType element : values()) {
            if (url.toLowerCase().contains(element.name().toLowerCase())) {
                return element;
            }
        }

        return NONE;
    }

    /**
     * Возвращает тип списка для парсинга json-ответа сервера
     */
    public static Type getListType(String url) {
        SearchType searchType = getByUrl(url);
        switch (searchType) {
        case CONTRAGENT:
            // An anonymous TypeToken subclass keeps the generic element type, which a plain class
            // literal would lose, so Gson builds items of the right class.
            return new TypeToken<ArrayList<SelectContragentItem>>() {}.getType();
        case KBK:
        case OKTMO:
            return new TypeToken<ArrayList<SelectCodeItem>>() {}.getType();
        case BANK:
        // BANK, NONE and unmatched URLs all parse as plain SelectItem lists.
        default:
            return new TypeToken<ArrayList<SelectItem>>() {}.getType();
        }
    }

    /**
     * Возвращает тип для парсинга json-ответа сервера
     */
    public static Type getType(String url) {
        SearchType searchType = getByUrl(url);
        switch (searchType) {
        case CONTRAGENT:
            return SelectContragentItem.class;
        case KBK:
        case OKTMO:
            return SelectCodeItem.class;
        default:
            return SelectItem.class;
        }
    }
}
