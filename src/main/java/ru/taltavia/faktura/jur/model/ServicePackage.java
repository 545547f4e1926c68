/*
 * Models a service package with its code, description, image link, price currency and list of
 * prices per period, and passes through a Parcel, nesting Currency and ServicePackagePrice
 * objects. getMonthlyPrice picks the one-month price and getNameWithPrice formats it next to the
 * name. Equality and hashing use only the id.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class ServicePackage implements Parcelable {

    public long id;
    public String name;
    public String code;
    public String productDescription;
    public Currency currency; // Валюта цен
    public String imageUri; // Ссылка на изображение
    public ArrayList<ServicePackagePrice> prices; // Список цен

    public ServicePackage(Parcel source) {
        id = source.readLong();
        code = source.readString();
        productDescription = source.readString();
        name = source.readString();
        imageUri = source.readString();
        // Currency's class loader is needed to recreate the nested Parcelable; writeToParcel puts
        // it in the same position with writeParcelable.
        currency = source.readParcelable(Currency.class.getClassLoader());
        prices = source.createTypedArrayList(ServicePackagePrice.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(code);
        dest.writeString(productDescription);
        dest.writeString(name);
        dest.writeString(imageUri);
        // Order must stay id, code, description, name, image link, currency, prices to match the
        // constructor.
        dest.writeParcelable(currency, flags);
        dest.writeTypedList(prices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Возвращает валюту, с которой связаны цены на продукт */
    public Currency getCurrency() {
        // A missing currency falls back to RUB here, whereas getNameWithPrice reads the field
        // directly.
        return currency == null ? Currency.RUB : currency;
    }

    /** Возвращает цену за один месяц или null, если её нет */
    public BigDecimal getMonthlyPrice() {
        BigDecimal price = null;
        ServicePackagePrice.PeriodType month = ServicePackagePrice.PeriodType.MONTH;
        if (prices != null) {
            for (ServicePackagePrice priceItem : prices) {
                // Takes the first entry that is exactly one month: for prices of one year, three
                // months and one month, the third entry wins; no such entry, or a null list,
                // leaves null.
                if (priceItem.period == month && priceItem.numberOfPeriod == 1) {
                    price = priceItem.price;
                    break;
                }
            }
        }
        return price;
    }

    /** Возвращает наименование сервис-пакета с месячной ценой */
    public String getNameWithPrice(Context context) {
        BigDecimal price = getMonthlyPrice();
        // A null currency passes a null code to the formatter; when the formatter yields null,
        // only the bare name is returned.
        String formattedPrice = NumberUtils.formatSumCur(price, currency != null ? currency.code : null);
        return formattedPrice != null ? context.getString(R.string.service_package_name_with_price, name, formattedPrice) : name;
    }

    public boolean isSameCode(String code) {
        return this.code != null && this.code.equalsIgnoreCase(code);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Accepts the other object when its class is a subclass or superclass of ServicePackage,
        // then compares only the id.
        if (!(ServicePackage.class.isAssignableFrom(other.getClass())) && !(other.getClass().isAssignableFrom(ServicePackage.class))) {
            return false;
        }
        ServicePackage that = (ServicePackage) other;

        return !(id != that.id);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, consistent with
        // equals comparing ids.
        return (int) (id ^ (id >>> 32));
    }

    public static final Creator<ServicePackage> CREATOR = new Creator<ServicePackage>() {
        @Override
        public ServicePackage createFromParcel(Parcel source) {
            return new ServicePackage(source);
        }

        @Override
        public ServicePackage[] newArray(int size) {
            return new ServicePackage[size];
        }
    };
}
