/*
 * Models a loan or overdraft product for lists. It supplies the list title and contract subtitle,
 * and it orders loans so that overdue ones come first, closed ones last and the rest by next
 * payment date. It extends Persistent, whose ids form the product id and head the parcel.
 * BigDecimal amounts travel through Parcel as strings, and interestRate travels as a boxed value
 * so that null survives.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Кредит/овердрафт
 */

public class Loan extends Persistent implements Comparable {
    public String name;
    public String number;
    public String date;
    public ProductStatus status;
    public Currency currency;
    public BigDecimal outstandingDebt;
    public BigDecimal nextPaymentAmount;
    public String nextPaymentDate;
    public Double interestRate;
    public LoanInfo additionalInfo;
    public LoanTerms terms;
    public Boolean showSchedule;

    public Loan(Parcel in) {
        super(in);
        name = in.readString();
        number = in.readString();
        date = in.readString();
        status = in.readParcelable(ProductStatus.class.getClassLoader());
        currency = in.readParcelable(Currency.class.getClassLoader());
        // An amount written as null is read back as null. Otherwise the string form from
        // writeToParcel is parsed back into a BigDecimal with its scale preserved.
        String textString = in.readString();
        outstandingDebt = textString != null
                ? new BigDecimal(textString)
                : null;
        textString = in.readString();
        nextPaymentAmount = textString != null
                ? new BigDecimal(textString)
                : null;
        nextPaymentDate = in.readString();
        // readValue pairs with writeValue, so a missing interest rate stays null instead of
        // becoming 0.
        interestRate = (Double) in.readValue(Double.class.getClassLoader());
        additionalInfo = in.readParcelable(LoanInfo.class.getClassLoader());
        terms = in.readParcelable(LoanTerms.class.getClassLoader());
        showSchedule = in.readByte() == 1;
    }

    @Override
    public String getProductId() {
        // The product id is persistentId, not id, converted to a string.
        return String.valueOf(persistentId);
    }

    @Override
    public String getListTitle(Context context) {
        return name;
    }

    @Override
    public String getListInfo(Context context) {
        return null;
    }

    @Override
    public String getListSubtitle(Context context) {
        // The subtitle fills the contract number and date into the loan_contract_number resource.
        return context.getString(R.string.loan_contract_number, number, date);
    }

    /**
     * Сортировка: просроченные первыми, закрытые последними, остальные по возрастанию поля "nextPaymentDate"
     */
    @Override
    public int compareTo(Object o) {
        // A loan counts as overdue when AppUtils.getAllOverdue returns non-null for its
        // additionalInfo. An overdue loan compared with one that is not overdue gives -1, so it
        // sorts first. Two overdue loans fall through to the close-date checks and then to the
        // payment dates.
        int result;
        Loan oLoan = (Loan) o;
        BigDecimal allOverdue = AppUtils.getAllOverdue(additionalInfo);
        boolean isOverdue = allOverdue != null;
        boolean isOtherOverdue = AppUtils.getAllOverdue(oLoan.additionalInfo) != null;

        if (isOverdue && !isOtherOverdue) {
            result = -1;
        } else if (!isOverdue && isOtherOverdue) {
            result = 1;
        } else if (!TextUtils.isEmpty(getCloseDate()) && TextUtils.isEmpty(oLoan.getCloseDate())) {
            // Закрытый кредит всегда ниже в списке любых других
            result = 1;
        } else if (TextUtils.isEmpty(getCloseDate()) && !TextUtils.isEmpty(oLoan.getCloseDate())) {
            // Закрытый кредит всегда ниже в списке любых других
            result = -1;
        } else {
            // Neither side differs by overdue or closed state, so the order is left to
            // TimeUtils.compareTime on the two next payment dates.
            result = TimeUtils.compareTime(nextPaymentDate, oLoan.nextPaymentDate);
        }

        return result;
    }

    /**
     * The close date comes from terms, so a loan without terms counts as open in compareTo.
     */
    public String getCloseDate() {
        return terms != null
                ? terms.closingDate
                : null;
    }

    public static final Parcelable.Creator<Loan> CREATOR = new Parcelable.Creator<Loan>() {
        @Override
        public Loan createFromParcel(Parcel in) {
            return new Loan(in);
        }

        @Override
        public Loan[] newArray(int size) {
            return new Loan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // persistentId and id are written directly here, ahead of the loan's own fields, and must
        // match what super(in) reads before name.
        dest.writeLong(persistentId);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(date);
        dest.writeParcelable(status, flags);
        dest.writeParcelable(currency, flags);
        dest.writeString(outstandingDebt != null
                ? outstandingDebt.toString()
                : null);
        dest.writeString(nextPaymentAmount != null
                ? nextPaymentAmount.toString()
                : null);
        dest.writeString(nextPaymentDate);
        dest.writeValue(interestRate);
        dest.writeParcelable(additionalInfo, flags);
        dest.writeParcelable(terms, flags);
        // The flag is stored as one byte, 1 or 0, and the constructor turns a 1 back into true.
        dest.writeByte((byte) (showSchedule ? 1 : 0));
    }
}
