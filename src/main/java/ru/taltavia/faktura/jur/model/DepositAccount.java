/*
 * Holds one account of a deposit, with its balances, limits, interest figures and currencies, and
 * carries it across a Parcel. Every BigDecimal is written as its toString text and rebuilt with
 * new BigDecimal, so both the value and the scale survive the trip. A null amount is written as a
 * null string and read back as null. The Parcel constructor reads fields in the same order
 * writeToParcel writes them, and Deposit reads its account lists through CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class DepositAccount implements Parcelable {
    public String number;
    public BigDecimal amount;
    public BigDecimal currentAmount;
    public Currency currency;
    public Currency creditAmountsCurrency;
    public Double interestRate;
    public String interestRateComment;
    public BigDecimal interestPaid;
    public BigDecimal nextInterestAmount;
    public String interestAccountNumber;
    public BigDecimal minimumCreditAmount;
    public BigDecimal maximumCreditAmount;
    public BigDecimal minimumBalance;
    public BigDecimal maximumBalance;
    public BigDecimal availableWithdrawalAmount;
    public BigDecimal availableConversionAmount;
    public BigDecimal initialInstalment;
    public BigDecimal withholdingTax;

    public DepositAccount(Parcel in) {
        number = in.readString();
        // Example: an amount of 1500.00 is written as "1500.00" and rebuilt with scale 2, so it
        // stays equal to the original under equals, not only under compareTo.
        String amount = in.readString();
        this.amount = amount == null ? null : new BigDecimal(amount);
        String current = in.readString();
        this.currentAmount = current == null ? null : new BigDecimal(current);
        // Both currencies are rebuilt through their own Parcelable creator using Currency's class
        // loader, and a currency written as null reads back as null.
        currency = in.readParcelable(Currency.class.getClassLoader());
        creditAmountsCurrency = in.readParcelable(Currency.class.getClassLoader());
        // interestRate is a boxed Double, so it goes through writeValue and readValue, which tag
        // the type and keep null apart from 0.0.
        interestRate = (Double) in.readValue(Double.class.getClassLoader());
        interestRateComment = in.readString();
        String interestPaid = in.readString();
        this.interestPaid = interestPaid == null ? null : new BigDecimal(interestPaid);
        String nextInterestAmount = in.readString();
        this.nextInterestAmount = nextInterestAmount == null ? null : new BigDecimal(nextInterestAmount);
        interestAccountNumber = in.readString();
        String min = in.readString();
        this.minimumCreditAmount = min == null ? null : new BigDecimal(min);
        String max = in.readString();
        this.maximumCreditAmount = max == null ? null : new BigDecimal(max);
        String minBalance = in.readString();
        this.minimumBalance = minBalance == null ? null : new BigDecimal(minBalance);
        String maxBalance = in.readString();
        this.maximumBalance = maxBalance == null ? null : new BigDecimal(maxBalance);
        String withdrawalAmount = in.readString();
        this.availableWithdrawalAmount = withdrawalAmount == null ? null : new BigDecimal(withdrawalAmount);
        String conversionAmount = in.readString();
        this.availableConversionAmount = conversionAmount == null ? null : new BigDecimal(conversionAmount);
        String initialInstalment = in.readString();
        this.initialInstalment = initialInstalment == null ? null : new BigDecimal(initialInstalment);
        String withholdingTax = in.readString();
        this.withholdingTax = withholdingTax == null ? null : new BigDecimal(withholdingTax);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        // The null checks keep toString from running on a missing amount, and the reader turns the
        // null string back into null.
        dest.writeString(amount == null ? null : amount.toString());
        dest.writeString(currentAmount == null ? null : currentAmount.toString());
        // Passes the outer flags on, so the nested currencies are written in the caller's write
        // mode.
        dest.writeParcelable(currency, flags);
        dest.writeParcelable(creditAmountsCurrency, flags);
        // The value is written with its type tag, so the reader's cast to Double works and a null
        // rate survives.
        dest.writeValue(interestRate);
        dest.writeString(interestRateComment);
        dest.writeString(interestPaid == null ? null : interestPaid.toString());
        dest.writeString(nextInterestAmount == null ? null : nextInterestAmount.toString());
        dest.writeString(interestAccountNumber);
        dest.writeString(minimumCreditAmount == null ? null : minimumCreditAmount.toString());
        dest.writeString(maximumCreditAmount == null ? null : maximumCreditAmount.toString());
        dest.writeString(minimumBalance == null ? null : minimumBalance.toString());
        dest.writeString(maximumBalance == null ? null : maximumBalance.toString());
        dest.writeString(availableWithdrawalAmount == null ? null : availableWithdrawalAmount.toString());
        dest.writeString(availableConversionAmount == null ? null : availableConversionAmount.toString());
        dest.writeString(initialInstalment == null ? null : initialInstalment.toString());
        dest.writeString(withholdingTax == null ? null : withholdingTax.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DepositAccount> CREATOR = new Parcelable.Creator<DepositAccount>() {
        @Override
        public DepositAccount createFromParcel(Parcel in) {
            return new DepositAccount(in);
        }

        @Override
        public DepositAccount[] newArray(int size) {
            return new DepositAccount[size];
        }
    };
}
