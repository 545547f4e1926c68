/*
 * Supplies the texts shown when confirming entry to the app: a title from resources, the login
 * saved by LoginFragment, and that login's label. It adds no fields of its own, so parcelling is
 * left entirely to ConfirmationInfo.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragment;

public class LoginConfirmationInfo extends ConfirmationInfo {

    public LoginConfirmationInfo() {
        super(null, null);
    }

    @Override
    public String getActionTitle(Context context) {
        return context.getString(R.string.enter_app);
    }

    @Override
    public String getConfirmInfo(Context context) {
        // The value is read from LoginFragment's static store at call time, not from this object,
        // so it reflects whatever login is saved at that moment.
        return LoginFragment.getSavedLogin();
    }

    @Override
    public String getConfirmInfoTitle(Context context) {
        return context.getString(R.string.login_hint);
    }

    public LoginConfirmationInfo(Parcel in) {
        super(in);
    }

    public static final Creator<LoginConfirmationInfo> CREATOR = new Creator() {
        @Override
        public LoginConfirmationInfo createFromParcel(Parcel in) {
            return new LoginConfirmationInfo(in);
        }

        @Override
        public LoginConfirmationInfo[] newArray(int size) {
            return new LoginConfirmationInfo[size];
        }
    };
}
