package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.utils.NumberUtils;

public class CommissionInfo implements Parcelable {

	/** Сумма комиссии/тарифа */
	public BigDecimal amount;
	/** валюта в которой считается комиссия */
	public Currency currency;

	public static final Parcelable.Creator<CommissionInfo> CREATOR = new Parcelable.Creator<CommissionInfo>() {

		@Override
		public CommissionInfo createFromParcel(Parcel src) {
			return new CommissionInfo(src);
		}

		@Override
		public CommissionInfo[] newArray(int size) {
			return new CommissionInfo[size];
		}
	};

	/**
	 * Reads in the order writeToParcel writes: amount as a string, then currency. A null amount
	 * round-trips as null.
	 */
	public CommissionInfo(Parcel src) {
		final String amountStr = src.readString();
		amount = amountStr == null ? null : new BigDecimal(amountStr);

		currency = src.readParcelable(Currency.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The decimal text keeps BigDecimal's scale, e.g. 10.50 comes back as 10.50, not 10.5.
		dest.writeString(amount == null ? null : amount.toString());
		dest.writeParcelable(currency, flags);
	}

	/**
	 * Значение комиссии, для вывода в пользовательском интерфейсе
	 */
	public String getDisplayValue(final String defaultCurrencyCode) {
		// A missing currency or an empty code falls back to the caller's defaultCurrencyCode.
		final String code = currency != null ? currency.code : null;
		return NumberUtils.formatSumCur(amount, TextUtils.isEmpty(code) ? defaultCurrencyCode : code);
	}

    /**
     * Интерфейс для получения результата запроса комиссии
     */
    public interface Listener {
        /**
         * Вызывается после получения размера комиссионного вознаграждения за операцию
         *
         * @param comInf комиссионое вознаграждение за операцию
         */
        void onCommissionReceived(CommissionInfo comInf);
    }
}
