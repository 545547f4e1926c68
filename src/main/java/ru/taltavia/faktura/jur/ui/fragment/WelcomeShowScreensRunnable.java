/*
 * Decides which screens follow the welcome screen and then dismisses it. If the host activity is
 * gone, it does nothing. Otherwise it may first push a push-activation screen that carries an
 * offer flag. On first install it marks every intro page as seen. Otherwise it filters the shared
 * intro page list and pushes the intro screen if any pages remain. Finally it removes the fragment
 * tagged "welcome_tag" and posts the welcome result.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Objects;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.utils.CoreApp;

public final class WelcomeShowScreensRunnable implements Runnable {
    public final WelcomeFragment welcomeFragment;

    public WelcomeShowScreensRunnable(WelcomeFragment welcomeFragment) {
        this.welcomeFragment = welcomeFragment;
    }

    @Override
    public final void run() {
        boolean showIntro;
        MainActivity mainActivity = (MainActivity) welcomeFragment.getActivity();
        // With no activity, neither screens nor the welcome result are produced.
        if (mainActivity != null) {
            Fragment fragment = null;
            if (welcomeFragment.isNeedPushActivate) {
                fragment = new PushActivateFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("OFFER", true);
                fragment.setArguments(bundle);
                mainActivity.addToBackStack(fragment, null);
            }
            Application application = (FakturaApp) CoreApp.instance;
            Objects.requireNonNull(application);
            // This stays false on the first install path, so on first install the intro pages are
            // only marked as seen and never shown.
            showIntro = false;
            // First install when the install and last update times match; unknown package counts as first install
            boolean isFirstInstall;
            try {
                // A fresh install has equal install and update times, which gives true. After an
                // app update the update time is later, which gives false.
                isFirstInstall = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).firstInstallTime
                        == application.getPackageManager().getPackageInfo(application.getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                isFirstInstall = true;
            }
            if (isFirstInstall) {
                // Each page's version key is stored as true, so on later launches the filtering
                // below treats these pages as already seen.
                for (int i = IntroFragment.INTRO_PAGES.size() - 1; i >= 0; i--) {
                    IntroFragment.InfoPage infoPage = IntroFragment.INTRO_PAGES.get(i);
                    Objects.requireNonNull(infoPage);
                    FakturaApp.getPrefs().edit().putBoolean(infoPage.version, true).apply();
                }
            } else {
                BanksHelper banksHelper = BanksHelper.instance;
                Objects.requireNonNull(banksHelper);
                // This becomes true as soon as any bank's settings enable white accounts. A null
                // bank list, or a bank with null settings, counts as not enabled.
                boolean whiteAccountEnabled = false;
                if (banksHelper.banks != null) {
                    Iterator<Bank> it = banksHelper.banks.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Bank next = it.next();
                        BankSettings bankSettings = next.settings;
                        if (bankSettings != null) {
                            if (bankSettings.whiteAccountEnabled) {
                                whiteAccountEnabled = true;
                                break;
                            }
                        }
                    }
                }
                // The loop runs from the end because pages are removed by index. For example, with
                // pages 0 to 2 and page 2 seen, removing it leaves indices 0 and 1 still valid.
                // The static list is changed in place, so IntroFragment later sees only the
                // remaining pages.
                for (int i = IntroFragment.INTRO_PAGES.size() - 1; i >= 0; i--) {
                    if (FakturaApp.getPrefs().getBoolean(IntroFragment.INTRO_PAGES.get(i).version, false)) {
                        IntroFragment.INTRO_PAGES.remove(i);
                    } else if (!whiteAccountEnabled && IntroFragment.INTRO_PAGES.get(i).titleId == R.string.intro_white_account_title) {
                        IntroFragment.INTRO_PAGES.remove(i);
                    }
                }
                if (!IntroFragment.INTRO_PAGES.isEmpty()) {
                    showIntro = true;
                }
            }
            if (showIntro) {
                // The second argument is the push-activation fragment when one was added above,
                // and null otherwise.
                mainActivity.addToBackStack(new IntroFragment(), fragment);
            }
            FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
            Fragment welcome = supportFragmentManager.findFragmentByTag("welcome_tag");
            if (welcome != null) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(welcome);
                // commitAllowingStateLoss lets the removal go through even after the activity
                // state has been saved, at the risk that the removal is lost when that state is
                // restored.
                transaction.commitAllowingStateLoss();
            }
            // The result is posted, so it is delivered only after this runnable has returned.
            welcomeFragment.device.post(new WelcomeSetResultRunnable(supportFragmentManager));
        }
    }
}
