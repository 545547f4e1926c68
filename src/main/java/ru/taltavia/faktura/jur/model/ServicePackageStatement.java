/*
 * Carries an order to set or change a service package on an account, with ids, date, package code
 * and name, and a current State that a StateView can read and replace through getState and
 * setState. It passes through a Parcel with the State nested as a Parcelable.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.ui.view.StateView;

public class ServicePackageStatement implements Parcelable, StateView.StateChangeable {

    public long id;
    public long accountId;
    public long orgId;
    public String accountNumber;// номер счета
    public String statementType;// тип распоряжения
    public String date;// дата операции
    public String servicePackageCode; // код сервис-пакета
    public String servicePackageName; // наименование сервис-пакета
    public State currentState; // состояние

    public ServicePackageStatement(Parcel in) {
        id = in.readLong();
        accountId = in.readLong();
        orgId = in.readLong();
        // Read order differs from field order, with date before statementType and accountNumber
        // last; writeToParcel must keep exactly this sequence.
        date = in.readString();
        statementType = in.readString();
        servicePackageCode = in.readString();
        servicePackageName = in.readString();
        // State's class loader is needed to rebuild the nested object.
        currentState = in.readParcelable(State.class.getClassLoader());
        accountNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(accountId);
        dest.writeLong(orgId);
        dest.writeString(date);
        dest.writeString(statementType);
        dest.writeString(servicePackageCode);
        dest.writeString(servicePackageName);
        dest.writeParcelable(currentState, flags);
        dest.writeString(accountNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public State getState() {
        return currentState;
    }

    @Override
    public void setState(State state) {
        // Stores the given reference itself, so the caller and this statement share the same State
        // instance.
        currentState = state;
    }

    public static final Creator<ServicePackageStatement> CREATOR = new Creator<ServicePackageStatement>() {
        @Override
        public ServicePackageStatement createFromParcel(Parcel source) {
            return new ServicePackageStatement(source);
        }

        @Override
        public ServicePackageStatement[] newArray(int size) {
            return new ServicePackageStatement[size];
        }
    };
}
