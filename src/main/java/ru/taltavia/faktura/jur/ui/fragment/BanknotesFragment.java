/*
 * Screen for a separate banknotes application. It checks whether the package named in resources is
 * installed and labels its single button to open or to download that app. A click launches the app
 * through its launch intent when installed, and otherwise opens the download link through
 * AppUtils.actionView. The toolbar's navigation icon acts as back.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class BanknotesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set once in onCreateView; it is not refreshed if the app is installed or removed while the
     * view exists.
     */
    public boolean isBanknotesAppInstalled;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banknotes, container, false);

        String banknotesPackageName = getString(R.string.banknotes_package_name);
        PackageManager packageManager = requireContext().getPackageManager();
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is the only way this becomes false.
        boolean isInstalled = true;
        try {
            packageManager.getPackageInfo(banknotesPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        isBanknotesAppInstalled = isInstalled;
        Button banknotesAppButton = view.findViewById(R.id.app_btn);
        banknotesAppButton.setText(isBanknotesAppInstalled ? R.string.open_application : R.string.download);
        banknotesAppButton.setOnClickListener(this);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(view, false, true, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_btn: {
                // If the app is installed but has no launch intent, control falls through to
                // opening the download link.
                if (isBanknotesAppInstalled) {
                    Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(getString(R.string.banknotes_package_name));
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                        break;
                    }
                }
                FragmentActivity activity = getActivity();
                // Without an attached activity the click does nothing.
                if (activity != null) {
                    AppUtils.actionView(activity, getString(R.string.banknotes_app_link));
                }
                break;
            }
        }
    }
}
