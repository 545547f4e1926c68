package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcelable;

/**
 * Продукт клиента (счет, вклад, кредит, корпоративная карта) в списках выбора
 */
public abstract class Product implements Parcelable {

    /**
     * Identifier of the product as forms send it to the server.
     */
    public abstract String getProductId();

    public abstract String getListTitle(Context context);

    public abstract String getListSubtitle(Context context);

    public abstract String getListInfo(Context context);

    /**
     * Only an account can be transit.
     */
    public boolean isTransit() {
        return false;
    }
}
