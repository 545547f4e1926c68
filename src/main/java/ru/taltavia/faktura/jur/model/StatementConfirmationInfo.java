/*
 * Supplies the confirm and confirmed screens for a service package order: titles, the package
 * name, a two-row property list and a hint that depends on the action. It keeps the chosen package
 * and account number and passes them through a Parcel after the superclass data.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageStatementFragment;

/**
 * Класс для отображения подтверждения распоряжения на установку/смену сервис-пакета
 */
public class StatementConfirmationInfo extends ConfirmationInfo {

    public ServicePackage servicePackage;
    public String accountNumber;

    public StatementConfirmationInfo(Action action, ServicePackage servicePackage, String accountNumber) {
        super(action, ServicePackageStatementFragment.class.getSimpleName());
        this.servicePackage = servicePackage;
        this.accountNumber = accountNumber;
    }

    @Override
    public String getConfirmTitle(Context context) {
        // A null action gives a null label, which is still passed as a format argument together
        // with the account number.
        String label = action != null ? context.getString(action.name) : null;
        return context.getString(R.string.service_package_installation_for_account, label, accountNumber);
    }

    @Override
    public String getConfirmedTitle(Context context) {
        // Unlike getConfirmTitle, this dereferences action directly, so it needs a non-null
        // action.
        return context.getString(action.message);
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        return context.getString(R.string.service_package_title);
    }

    @Override
    public String getConfirmInfo(Context context) {
        // Needs servicePackage set; getPropsList relies on it too.
        return servicePackage.name;
    }

    @Override
    public ArrayList<PropsInfo> getPropsList(Context context) {
        ArrayList<PropsInfo> propsList = new ArrayList<>();
        // Rows appear in this order: account number first, then the new package name with its
        // monthly price.
        propsList.add(new PropsInfo(R.string.account_props_number, accountNumber));
        propsList.add(new PropsInfo(R.string.service_package_installation_new, servicePackage.getNameWithPrice(context)));

        return propsList;
    }

    @Override
    public String getConfirmedHint(Context context) {
        String hint;
        // Only SERVICE_PACKAGE_SET gets the select hint; any other action, including null, gets
        // the change hint with the responsible-person header string as its argument.
        if (action == Action.SERVICE_PACKAGE_SET) {
            hint = context.getString(R.string.service_package_select_footer_responsible);
        } else {
            hint = context.getString(R.string.service_package_installation_change_hint,
                    context.getString(R.string.service_package_change_header_responsible));
        }
        return hint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data first; the Parcel constructor reads it through super(in), then the
        // package with its class loader, then the account number.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(servicePackage, flags);
        dest.writeString(accountNumber);
    }

    public StatementConfirmationInfo(Parcel in) {
        super(in);
        this.servicePackage = in.readParcelable(ServicePackage.class.getClassLoader());
        this.accountNumber = in.readString();
    }

    public static final Parcelable.Creator<StatementConfirmationInfo> CREATOR = new Parcelable.Creator<StatementConfirmationInfo>() {
        @Override
        public StatementConfirmationInfo createFromParcel(Parcel source) {
            return new StatementConfirmationInfo(source);
        }

        @Override
        public StatementConfirmationInfo[] newArray(int size) {
            return new StatementConfirmationInfo[size];
        }
    };
}
