/*
 * Base for the app's activities, which show one content frame holding a back stack of fragments,
 * check the session on resume and on navigation, and handle login. On login it empties the account
 * and restriction caches and loads organizations, banks and the user into the shared BanksHelper.
 * It then restores the organization and bank saved in preferences, or falls back to the first
 * client, and stores the login info as JSON. Finally it shows either a given fragment, an
 * email-gathering fragment or the subclass's first page. Fragments pushed through addToBackStack
 * hide the previous one and each passes through Session.checkSession. Back presses go first to a
 * current fragment that implements BackInterface.
 */
package ru.taltavia.faktura.jur.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.model.EmailSettings;
import ru.taltavia.faktura.jur.model.LoginInfo;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.model.UserRights;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.fragment.GatherEmailFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.utils.CoreApp;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set from AbstractSession.logged() in onCreate and cleared in onLogout.
     */
    public boolean isLogged;

    /**
     * True when the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, meaning an existing task
     * was brought forward; onCreate then discards this new instance.
     */
    public boolean isActivityNotCreated() {
        Intent intent = getIntent();
        return intent != null
                && ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0);
    }

    /**
     * Shortcut launches are recognized by a data URI with the scheme "faktura".
     */
    public static boolean isShortcutIntent(Intent intent) {
        return intent != null && intent.getData() != null &&
                "faktura".equals(intent.getData().getScheme());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes and returns before setContentView, so the extra instance never builds its UI.
        // Shortcut intents are let through so they can still be handled.
        if (isActivityNotCreated() && !isShortcutIntent(getIntent())) {
            finish();
            return;
        }

        isLogged = AbstractSession.logged();
        View decorView = getWindow().getDecorView();

        // ORs the layout flags into the existing visibility so flags set earlier are kept.
        int uiVisibility = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiVisibility);

        setContentView(R.layout.activity_main);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs out when the session has expired, or when no one is logged in while a fragment that
        // needs a session is showing. Since completelyFinish is !expired, only the expired case
        // shows the "session expired" toast.
        boolean expired = AbstractSession.expired();
        if (expired || !AbstractSession.logged() && isLoggedFragmentExists()) {
            onLogout(true, !expired, null);
        }

        // Runs after the check on every resume, so the timeout counts from the latest return to
        // the screen.
        AbstractSession.restartTimeoutHandler();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Listeners are attached again on every fragment resume, with the current fragment
        // manager.
        AppUtils.attachFragmentRequestListeners(getSupportFragmentManager());
    }

    /**
     * Показать первую страницу после логина.
     */
    public abstract void loggedAndShowFirstPage();

    /**
     * Проверка, что среди добавленных фрагментов есть требующий логина.
     */
    protected boolean isLoggedFragmentExists() {
        FragmentManager manager = getSupportFragmentManager();
        for (Fragment frag : manager.getFragments()) {
            if (frag != null && frag.isAdded() && isLoggedFragment(frag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fragment needs a session only if it implements AvailableHost and reports that it is not
     * available without one; any other fragment never forces a logout.
     */
    private static boolean isLoggedFragment(Fragment fragment) {
        return fragment instanceof AbstractSession.AvailableHost
                && !((AbstractSession.AvailableHost) fragment).availableWithoutSession();
    }

    /**
     * Sets up the shared session state from a successful login, then navigates. A null loginInfo
     * or one with no organizations only shows a dialog and changes nothing.
     */
    public void onLogin(LoginInfo loginInfo, Fragment addFragment) {
        boolean emptyList = true;

        if (loginInfo != null) {
            emptyList = loginInfo.organizations == null || loginInfo.organizations.isEmpty();
        }

        if (emptyList) {
            final SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
            builder.mMessageId = R.string.no_organizations;
            builder.show();
            return;
        }

        RequestManager requestManager = RequestManager.getInstance();
        LruCache<Long, AccountList> accountsCache = requestManager.mAccountsCache;
        if (accountsCache != null) {
            // trimToSize(-1) evicts every entry, so no accounts or restrictions from a previous
            // login are reused.
            accountsCache.trimToSize(-1);
        }
        LruCache<Long, ArrayList<AccountRestriction>> restrictionsCache = requestManager.restrictionsCache;
        if (restrictionsCache != null) {
            restrictionsCache.trimToSize(-1);
        }

        BanksHelper banksHelper = BanksHelper.instance;
        banksHelper.organizations = loginInfo.organizations;
        banksHelper.banks = loginInfo.banks;
        // Clearing bankClient here lets the selection below tell whether a client was actually
        // chosen for this login.
        banksHelper.bankClient = null;
        banksHelper.user = loginInfo.user;
        banksHelper.appSettings = loginInfo.appSettings;

        // Zero is read as "nothing saved", so an id of 0 is never restored.
        long orgId = FakturaApp.getPrefs().getLong("selected_gro_id", 0),
                bankId = FakturaApp.getPrefs().getLong("selected_bank_id", 0);

        // восстановление сохранённого клиента
        Organization savedOrganization = null;
        if (orgId != 0 && BanksHelper.instance.organizations != null) {
            for (Organization organization : BanksHelper.instance.organizations) {
                if (organization.id == orgId) {
                    savedOrganization = organization;
                    break;
                }
            }
        }
        if (savedOrganization != null) {
            ArrayList<Long> orgBanks = savedOrganization.banks;
            Bank savedBank = null;
            for (Long orgBankId : orgBanks) {
                if (bankId == orgBankId.longValue()) {
                    savedBank = BanksHelper.getBankById(orgBankId);
                }
            }
            // If the saved bank no longer belongs to the organization, the organization's first
            // bank is used. This relies on the organization's banks list being non-null and
            // non-empty.
            if (savedBank == null) {
                savedBank = BanksHelper.getBankById(orgBanks.get(0).longValue());
            }
            if (savedBank != null) {
                BanksHelper.setCurrentClient(new BankClient(savedOrganization, savedBank));
            }
        }

        // по умолчанию первый клиент
        if (BanksHelper.instance.bankClient == null) {
            ArrayList<BankClient> clients = BanksHelper.getBankClientsForSpinner();
            if (clients != null && !clients.isEmpty()) {
                BanksHelper.setCurrentClient(clients.get(0));
            }
        }

        // A login with no selectable client is only reported for diagnostics; the flow continues
        // with bankClient still null.
        if (BanksHelper.instance.bankClient == null) {
            AppUtils.recordException(new RuntimeException("No client selected;"
                    + "saved_org: " + orgId + ", saved_bank: " + bankId + "; "
                    + BanksHelper.getDebugInfo() + Session.getDebugInfo()));
        }

        SharedPreferences.Editor editor = FakturaApp.getPrefs().edit();
        // The whole login info is stored as JSON under "saved_nif_li".
        String loginJson = new Gson().toJson(loginInfo, LoginInfo.class);
        editor.putString("saved_nif_li", loginJson).apply();

        // Used only when the caller passed no fragment. It picks the first bank whose email poll
        // lists organizations and whose gatherEmployeeEmail is not "SOFT".
        if (addFragment == null) {
            // первый банк, запрашивающий e-mail сотрудников
            Bank pollBank = null;
            for (Bank bank : loginInfo.banks) {
                BankSettings settings = bank.settings;
                EmailSettings emailPoll = settings != null ? settings.bankEmailPoll : null;
                if (emailPoll != null && !emailPoll.organizations.isEmpty()
                        && !"SOFT".equals(emailPoll.gatherEmployeeEmail)) {
                    pollBank = bank;
                    break;
                }
            }

            if (pollBank != null) {
                ArrayList<Organization> organizations = BanksHelper.instance.organizations;
                ArrayList<Long> pollOrgIds = pollBank.settings.bankEmailPoll.organizations;
                ArrayList<String> adminOrgs = new ArrayList<>();
                User user = loginInfo.user;
                if (organizations != null) {
                    for (Organization organization : organizations) {
                        // Collects the names of polled organizations where the user has admin
                        // rights. For example, with poll ids [5, 7] and admin rights for 5 only,
                        // this gives one name and IS_MULTIPLE_KEY is true.
                        if (pollOrgIds.contains(organization.id)) {
                            for (UserRights rights : user.corpRightsList) {
                                if (rights.orgId.longValue() == organization.id && rights.admin) {
                                    adminOrgs.add(organization.name);
                                    break;
                                }
                            }
                        }
                    }
                }

                addFragment = new GatherEmailFragment();
                Bundle args = new Bundle();
                args.putParcelable("BANK_KEY", pollBank);
                args.putBoolean("IS_MULTIPLE_KEY", pollOrgIds.size() > 1);
                args.putStringArray("ADMIN_ORGS_KEY", adminOrgs.toArray(new String[0]));
                addFragment.setArguments(args);
            }
        }

        // With no fragment to show, the subclass shows its first page. Otherwise the fragment is
        // pushed over the current one.
        if (addFragment == null) {
            loggedAndShowFirstPage();
        } else {
            addToBackStack(addFragment, null);
        }

        ((FakturaApp) CoreApp.instance).onLogin();
    }

    /**
     * The logoutRequest flag is not read here. A toast, with the given comment or the default
     * text, is shown only when completelyFinish is false.
     */
    public void onLogout(boolean logoutRequest, boolean completelyFinish, String comment) {
        isLogged = false;
        Objects.requireNonNull((FakturaApp) CoreApp.instance);
        if (!completelyFinish) {
            Toast.makeText(this, comment
                    != null ? comment
                    : getString(R.string.session_expired), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dispatches back first and then checks the session against whatever fragment is in
     * content_frame, provided it is still attached to an activity.
     */
    public void returnToPrevious(FragmentManager fragmentManager) {
        getOnBackPressedDispatcher().onBackPressed();
        Fragment nextFragment = fragmentManager.findFragmentById(R.id.content_frame);
        if (nextFragment != null && nextFragment.getActivity() != null) {
            Session.checkSession(this, nextFragment);
        }
    }

    /**
     * Uses the simple class name as both the fragment tag and the back-stack name. With no
     * prevFrag given, the current fragment is hidden. commit() is scheduled rather than run at
     * once, and the session check and page event follow it.
     */
    public void addToBackStack(Fragment frag, Fragment prevFrag) {
        FragmentManager fm = getSupportFragmentManager();
        String fragClass = frag.getClass().getSimpleName();
        if (prevFrag == null) {
            prevFrag = AppUtils.getCurrentFragment(fm);
        }
        FragmentTransaction fragTr = fm.beginTransaction();
        fragTr.add(R.id.content_frame, frag, fragClass);
        if (prevFrag != null) {
            fragTr.hide(prevFrag);
        }
        fragTr.addToBackStack(fragClass);
        fragTr.commit();
        Session.checkSession(this, frag);
        AppUtils.logPageEvent(frag);
    }

    /**
     * Unlike addToBackStack, this hides nothing, so the fragment below stays visible under the
     * popup.
     */
    public void addPopupToBackStack(Fragment frag) {
        FragmentManager fm = getSupportFragmentManager();
        String fragClass = frag.getClass().getSimpleName();
        FragmentTransaction fragTr = fm.beginTransaction();
        fragTr.add(R.id.content_frame, frag, fragClass);
        fragTr.addToBackStack(fragClass);
        fragTr.commit();
        Session.checkSession(this, frag);
        AppUtils.logPageEvent(frag);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before anything else, even when the fragment consumes the press.
        UiUtils.hideKeyboard(this);

        FragmentManager fm = getSupportFragmentManager();
        Fragment curFragment = AppUtils.getCurrentFragment(fm);

        // A BackInterface fragment that returns true has handled the press itself, and the back
        // stack is left as it is.
        if (curFragment instanceof BackInterface && ((BackInterface) curFragment).customBackBehaviour()) {
            return;
        }

        returnToPrevious(fm);
    }
}
