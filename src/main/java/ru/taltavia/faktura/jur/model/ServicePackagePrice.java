/*
 * Holds one price of a service package for a number of periods of a given kind, and passes through
 * a Parcel with the period as its enum name and the amount as a decimal string.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.razvitiestolica.R;

// Цена сервис-пакета за различные периоды (месяц, год)
public class ServicePackagePrice implements Parcelable {
    public PeriodType period; // период, к которому относится цена
    public int numberOfPeriod; // количество периодов, к которым относится цена
    public BigDecimal price;

    public ServicePackagePrice(Parcel source) {
        // The period is restored by exact name match; a null or unknown name becomes NO rather
        // than null.
        String periodStr = source.readString();
        period = PeriodType.NO;
        for (PeriodType item : PeriodType.values()) {
            if (item.name().equals(periodStr)) {
                period = item;
                break;
            }
        }
        numberOfPeriod = source.readInt();
        String priceStr = source.readString();
        // The string form keeps the BigDecimal scale, so "1500.00" comes back with two decimals;
        // null stays null.
        price = (priceStr == null) ? null : new BigDecimal(priceStr);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null period is written as null and read back as NO.
        dest.writeString(period != null ? period.name() : null);
        dest.writeInt(numberOfPeriod);
        dest.writeString(price != null ? price.toString() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Период, к которому относится цена (месяц, год)
    public enum PeriodType {
        NO(R.string.period_none),
        MONTH(R.string.period_month),
        YEAR(R.string.period_year);

        PeriodType(int value) {
        }
    }

    public static final Creator<ServicePackagePrice> CREATOR = new Creator<ServicePackagePrice>() {
        @Override
        public ServicePackagePrice createFromParcel(Parcel source) {
            return new ServicePackagePrice(source);
        }

        @Override
        public ServicePackagePrice[] newArray(int size) {
            return new ServicePackagePrice[size];
        }
    };
}
