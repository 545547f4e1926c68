/*
 * MainActivity hosts the app's fragments in one content frame and drives navigation, login, logout
 * and in-app updates. onCreate fills the shared BanksHelper from saved login data or single-bank
 * resources, resets stale location-database markers, and picks the first screen. On recreation it
 * instead restores session fields, cookies and BanksHelper state written by onSaveInstanceState.
 * Payment drafts are saved on stop, on state save and on logout. The store update manager reports
 * install progress to a listener and to a dialog. A local broadcast receiver passes OTP messages
 * to the current confirm listener.
 */
package ru.taltavia.faktura.jur.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.gson.Gson;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.LoginInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.dialog.UpdateDialogFragment;
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.jur.ui.fragment.WelcomeFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountStatusViewModel;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.ParcelableCookie;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.LogUtils;

public class MainActivity extends BaseActivity {

    /**
     * Holds the last path segment of a shortcut VIEW URI, or null. loggedAndShowFirstPage and
     * onNavigationItemSelected read it, and setShortcutOpened clears it once that screen has
     * opened.
     */
    public String shortcut;
    public final UpdateReceiver receiver = new UpdateReceiver();
    /**
     * Kept in a field so onDestroy can remove the same instance that onCreate added.
     */
    public FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
    public WhiteAccountStatusViewModel whiteAccountStatusViewModel;
    public AppUpdateManager appUpdateManager;
    /** Set by the host to stand in for the store's update service (Play Core's FakeAppUpdateManager in tests). */
    public static AppUpdateManager appUpdateManagerOverride;

    /**
     * Shows the update dialog when a download finishes, then passes every state, DOWNLOADED
     * included, to a new InstallStateListener built for that event.
     */
    public final InstallStateUpdatedListener listener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            UpdateDialogFragment.showDialog(getSupportFragmentManager());
        }
        new InstallStateListener(this).onStateUpdate(state); // the dialog follows the progress
    };

    /**
     * Builds one line per attached fragment, for example "DashboardFragment: isVisible = true,
     * isHidden = false, isResumed = true". It is used only for logging, by the back stack listener
     * and by the runOnCommit hook.
     */
    public final String fragmentsToString() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        StringBuilder builder = new StringBuilder();
        for (Fragment f : fragmentList) {
            builder.append(f.getClass().getSimpleName())
                    .append(":")
                    .append(" isVisible = ")
                    .append(f.isVisible())
                    .append(", isHidden = ")
                    .append(f.isHidden())
                    .append(", isResumed = ")
                    .append(f.isResumed())
                    .append("\n");
        }
        return builder.toString();
    }

    /**
     * Chooses the first screen. Not logged in gives id 0. Logged in with shortcut "open_map" gives
     * menu_other, and "create_payment" gives menu_new_document. Any other or empty shortcut keeps
     * menu_dashboard.
     */
    @Override
    public void loggedAndShowFirstPage() {
        AppUtils.logEvent("login", null);
        isLogged = AbstractSession.logged();
        int fragmentResId = R.id.menu_dashboard;
        if (!AbstractSession.logged()) {
            fragmentResId = 0;
        } else if (!TextUtils.isEmpty(shortcut)) {
            switch (shortcut) {
                case "open_contacts":
                case "open_courses":
                case "open_map":
                    fragmentResId = R.id.menu_other;
                    break;
                case "create_payment":
                    fragmentResId = R.id.menu_new_document;
                    break;
            }
        }
        Fragment fragment = AppUtils.getFragmentById(fragmentResId, false, shortcut);
        // If the id maps to no fragment, the back stack and content stay as they are. Drafts and
        // scores below are still loaded.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the first page starts
            // from an empty stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // WelcomeFragment is added on top of the new page under "welcome_tag", the tag that
            // onFirstPageLoaded later looks up to run its exit animation.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                    .add(R.id.content_frame, new WelcomeFragment(), "welcome_tag")
                    .commit();
            AppUtils.logPageEvent(fragment);
            fragmentManager.clearFragmentResult("welcome_tag");
        }
        PaymentDraftStorage.getInstance();
        whiteAccountStatusViewModel.loadScores();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked URI is sent on as a local "c_d_a" broadcast with extra "uri". A null intent or
        // a missing URI sends nothing.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Uri pickerUri = data != null ? data.getData() : null;
            if (pickerUri != null) {
                Intent intent = new Intent("c_d_a").putExtra("uri", pickerUri);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
        // Any result other than RESULT_OK for request 2002, including a cancel, is logged as
        // "update_cancel".
        if (requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                AppUtils.logEvent("update_start", null);
                UpdateDialogFragment.showDialog(getSupportFragmentManager());
            } else {
                AppUtils.logEvent("update_cancel", null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports the activity not created and the intent is no shortcut,
        // setup stops after super.onCreate. appUpdateManager then stays null, and onDestroy checks
        // for that.
        if (isActivityNotCreated() && !BaseActivity.isShortcutIntent(getIntent())) {
            return;
        }
        onBackStackChangedListener = () -> Log.i("MainActivity", "stack = " + fragmentsToString());
        getSupportFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
        // BanksHelper is filled only once per process. Saved login JSON gives the bank list, and
        // the single-bank resources fill it only when that list is null or empty.
        if (BanksHelper.instance == null) {
            BanksHelper.instance = new BanksHelper();
            String loginJson = FakturaApp.getPrefs().getString("saved_nif_li", null);
            if (!TextUtils.isEmpty(loginJson)) {
                LoginInfo loginInfo = new Gson().fromJson(loginJson, LoginInfo.class);
                BanksHelper.instance.banks = loginInfo.banks;
            }
            if ((BanksHelper.instance.banks == null || BanksHelper.instance.banks.isEmpty()) && BanksHelper.isSingleBank()) {
                Context context = FakturaApp.getContext();
                String name = context.getString(R.string.single_bank_name);
                String bic = context.getString(R.string.single_bank_bic);
                // Resource strings are split on semicolons or commas, so "a;b,c" gives ["a", "b",
                // "c"]. Arrays.asList returns fixed-size lists.
                List<String> phones = Arrays.asList(context.getString(R.string.single_bank_phone).split("[;,]"));
                List<String> notes = Arrays.asList(context.getString(R.string.single_bank_note).split("[;,]"));
                List<String> emails = Arrays.asList(context.getString(R.string.single_bank_emails).split("[;,]"));
                Bank bank = new Bank(name, bic, true, phones, notes, emails);
                // The list is null when no login JSON was saved or the JSON had no banks. An empty
                // list from JSON is kept, and the bank is appended to it.
                if (BanksHelper.instance.banks == null) {
                    BanksHelper.instance.banks = new ArrayList<>();
                }
                BanksHelper.instance.banks.add(bank);
            }
        }
        // With the testing flag on, a non-empty "selectedUrl" preference replaces the request base
        // URL before any session or cookie code below reads it.
        if (Request.START_WITH_TESTING_URL) {
            String selectedUrl = FakturaApp.getPrefs().getString("selectedUrl", "");
            if (selectedUrl != null && !selectedUrl.isEmpty()) {
                Request.baseUrl = selectedUrl;
            }
        }
        if (savedInstanceState == null) {
            // The location database is valid only if it opens and has the expected version
            SQLiteDatabase database = null;
            boolean validVersion;
            try {
                database = SQLiteDatabase.openDatabase(LocationDbHelper.DB_PATH, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.CREATE_IF_NECESSARY);
                // The database counts as valid only when it opens read-only and reports version
                // exactly 20. An open failure leaves database null.
                validVersion = database.getVersion() == 20;
            } catch (SQLiteException e) {
                LogUtils.w(LocationDbHelper.LOG_TAG, e.getMessage());
                validVersion = false;
            } finally {
                if (database != null) {
                    database.close();
                }
            }
            // For a missing or wrong-version database, both stored location-DB markers are removed
            // before the same preferences reach checkNeedRequest.
            if (database == null || !validVersion) {
                FakturaApp.getPrefs().edit()
                        .remove("LAST_UPDATE_DATE_OF_LOCATION_DB")
                        .remove("MAX_DB_VERSION_OF_LOCATION_DB")
                        .apply();
            }
            ObjectsLocationUpdate.checkNeedRequest(FakturaApp.getPrefs(), RequestManager.getInstance());
            Intent intent = getIntent();
            if (intent != null) {
                // For a shortcut, a VIEW intent such as ".../open_map" sets shortcut to
                // "open_map". Any other intent goes through onNewIntent, so an "n_p" action shows
                // its dialog.
                if (BaseActivity.isShortcutIntent(intent)) {
                    shortcut = null;
                    if (intent.getData() != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                        shortcut = intent.getData().getLastPathSegment();
                    }
                } else {
                    onNewIntent(intent);
                }
            }
            // Shows the fragment AppUtils gives for id 0, the same id loggedAndShowFirstPage uses
            // when the user is not logged in.
            onNavigationItemSelected(0);
        } else {
            // Recreation path. The keys read here must match those written in onSaveInstanceState.
            // Cookies are restored only when the default handler is a CookieManager, and each is
            // added under the current base URL.
            AbstractSession session = AbstractSession.instance;
            if (session != null) {
                session.expirationTime = savedInstanceState.getLong("session_expiration");
                AbstractSession.instance.logged = savedInstanceState.getBoolean("session_logged");
                AbstractSession.instance.timeout = savedInstanceState.getInt("session_timeout");
                ArrayList<ParcelableCookie> parcelableCookies = savedInstanceState.getParcelableArrayList("session_cookies");
                CookieHandler cookieHandler = CookieHandler.getDefault();
                if (cookieHandler instanceof CookieManager && parcelableCookies != null) {
                    CookieManager cm = (CookieManager) cookieHandler;
                    CookieStore cookieStore = cm.getCookieStore();
                    URI uri = URI.create(Request.baseUrl);
                    for (ParcelableCookie parcelableCookie : parcelableCookies) {
                        cookieStore.add(uri, parcelableCookie.cookie);
                    }
                }
            }
            // BanksHelper.instance was created earlier in this method if it was missing. The
            // bundle values replace any banks loaded from preferences above, including with null
            // when a key was not saved.
            BanksHelper helper = BanksHelper.instance;
            if (helper != null) {
                helper.banks = savedInstanceState.getParcelableArrayList("banks");
                helper.organizations = savedInstanceState.getParcelableArrayList("organizations");
                helper.bankClient = savedInstanceState.getParcelable("bankClient");
                helper.user = savedInstanceState.getParcelable("user");
                helper.appSettings = savedInstanceState.getParcelable("appSettings");
            }
            PaymentDraftStorage.getInstance();
        }
        Window window = getWindow();
        window.setBackgroundDrawable(null);

        // Receives "p_c_d" broadcasts with the default category. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("p_c_d");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Scoped to this activity through ViewModelProvider, so the same instance survives
        // configuration changes.
        whiteAccountStatusViewModel = new ViewModelProvider(this).get(WhiteAccountStatusViewModel.class);

        // The factory builds the shared app update component once and uses the application
        // context. This listener registration is paired with the unregister call in onDestroy.
        appUpdateManager = appUpdateManagerOverride != null ? appUpdateManagerOverride : AppUpdateManagerFactory.create(this);
        // Registered here and unregistered in onDestroy, so one activity instance never keeps the
        // listener after it is destroyed.
        appUpdateManager.registerListener(listener);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new AppUpdateStartListener(this)); // an available update starts (flexible)
        // A second success listener on the same task runs on the main thread. It reopens the
        // update dialog when an update the app started is still in progress.
        appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                UpdateDialogFragment.showDialog(getSupportFragmentManager());
            }
        });

        // A fragment result under "UPDATE_COMPLETE" makes the manager complete the update. The
        // listener is tied to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener(
                "UPDATE_COMPLETE",
                this,
                (requestKey, bundle) -> appUpdateManager.completeUpdate()
        );
    }

    /**
     * Undoes the onCreate registrations: the broadcast receiver, the back stack listener and, when
     * it was created, the install listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        getSupportFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(listener);
        }
    }

    /**
     * Returns whether a welcome fragment is present. Its exit animation runs only if the enter has
     * completed and no exit was requested yet. isExitCalled is set in every case, so a second call
     * with isEnterCompleted true does not run the animation again.
     */
    public boolean onFirstPageLoaded(boolean isNeedActivatePush) {
        WelcomeFragment fragment = (WelcomeFragment) getSupportFragmentManager().findFragmentByTag("welcome_tag");
        if (fragment != null) {
            fragment.isNeedPushActivate = isNeedActivatePush;
            if (fragment.isEnterCompleted && !fragment.isExitCalled) {
                fragment.runExitAnimation();
            }
            fragment.isExitCalled = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drafts are saved before the storage instance is cleared, so the next getInstance starts
     * fresh. The view model's bank clients are emptied before the session is reset.
     */
    @Override
    public void onLogout(boolean isExit, boolean isInvalidSession, String message) {
        super.onLogout(isExit, isInvalidSession, message);
        PaymentDraftStorage.save();
        PaymentDraftStorage.instance = null;
        if (whiteAccountStatusViewModel.bankClients != null) {
            whiteAccountStatusViewModel.bankClients.clear();
        }
        if (isInvalidSession) {
            // For an invalid session, the reset runs on a new thread and onLogout does not wait
            // for it. Otherwise it completes before the dialogs are dismissed. A logout the user
            // asked for ends the session on the server first.
            new Thread(isExit ? LogoutRunnable.INSTANCE : AbstractSession::resetSession).start();
        } else {
            AbstractSession.resetSession();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only dialogs still added are dismissed. The back stack is then popped completely, and an
        // exit logout returns to the id 0 page.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DialogFragment) {
                DialogFragment dialog = (DialogFragment) fragment;
                if (dialog.isAdded()) {
                    dialog.dismiss();
                }
            }
        }
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (isExit) {
            onNavigationItemSelected(0);
        }
    }

    /**
     * The tag is the fragment's simple class name, which returnToPrevious relies on to find
     * DashboardFragment.
     */
    public void onNavigationFragmentSelected(Fragment fragment) {
        String newTag = fragment.getClass().getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // This swap cannot be added to the back stack, so Back never returns to the previous tab
        // through a stack entry.
        transaction.disallowAddToBackStack();
        transaction.runOnCommit(() -> Log.d("MainActivity", fragmentsToString()));

        transaction.replace(R.id.content_frame, fragment, newTag);
        // Runs at once and is allowed after state is saved, so the replacement may be lost if the
        // activity is then recreated. The log hook runs after the commit.
        transaction.commitNowAllowingStateLoss();
        AppUtils.logPageEvent(fragment);
    }

    public void onNavigationItemSelected(int menuItemId) {
        // A null fragment for the id leaves the current content unchanged.
        Fragment fragment = AppUtils.getFragmentById(menuItemId, false, shortcut);
        if (fragment != null) {
            onNavigationFragmentSelected(fragment);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the "n_p" action is handled. It shows a simple dialog whose message is the "text"
        // extra, which may be null.
        if ("n_p".equals(intent.getAction())) {
            SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
            builder.mMessage = intent.getStringExtra("text");
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check from onCreate on every resume, so returning to the app reopens the
        // dialog while an update the app started is running.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(TaskExecutors.MAIN_THREAD, appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                UpdateDialogFragment.showDialog(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drafts are saved first. The session fields and the cookies for the base URL go under the
        // keys that onCreate reads back on recreation.
        PaymentDraftStorage.save();
        if (AbstractSession.instance != null) {
            outState.putLong("session_expiration", AbstractSession.instance.expirationTime);
            outState.putBoolean("session_logged", AbstractSession.instance.logged);
            outState.putInt("session_timeout", AbstractSession.instance.timeout);

            CookieHandler cookieHandler = CookieHandler.getDefault();
            if (cookieHandler instanceof CookieManager) {
                CookieManager cookieManager = (CookieManager) cookieHandler;
                URI uri = URI.create(Request.baseUrl);
                List<HttpCookie> cookieList = cookieManager.getCookieStore().get(uri);
                // A null cookie list leaves "session_cookies" unset, and onCreate then skips the
                // cookie restore.
                if (cookieList != null) {
                    ArrayList<ParcelableCookie> parcelableCookies = new ArrayList<>();
                    for (HttpCookie cookie : cookieList) {
                        parcelableCookies.add(new ParcelableCookie(cookie));
                    }
                    outState.putParcelableArrayList("session_cookies", parcelableCookies);
                }
            }
        }
        //BanksHelper
        outState.putParcelableArrayList("banks", BanksHelper.instance.banks);
        outState.putParcelableArrayList("organizations", BanksHelper.instance.organizations);
        outState.putParcelable("bankClient", BanksHelper.instance.bankClient);
        outState.putParcelable("user", BanksHelper.instance.user);
        outState.putParcelable("appSettings", BanksHelper.instance.appSettings);
    }

    @Override
    public void onStop() {
        super.onStop();
        PaymentDraftStorage.save();
    }

    /**
     * With an empty back stack, a logged-in user away from the dashboard is sent to it and super
     * is skipped. For example, Back on a tab other than the dashboard opens the dashboard, and
     * Back again on the dashboard resets the session before super runs.
     */
    @Override
    public void returnToPrevious(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Fragment fragment = fragmentManager.findFragmentByTag(DashboardFragment.class.getSimpleName());
            if (isLogged && fragment == null) {
                onNavigationItemSelected(R.id.menu_dashboard);
                return;
            } else {
                AbstractSession.resetSession();
            }
        }
        super.returnToPrevious(fragmentManager);
    }

    /**
     * The match ignores case, so "OPEN_MAP" clears "open_map". url must not be null, or
     * equalsIgnoreCase throws.
     */
    public void setShortcutOpened(String url) {
        if (url.equalsIgnoreCase(shortcut)) {
            shortcut = null;
        }
    }

    /**
     * The calling fragment is stored with putFragment, so ConfirmFragment can look it up again
     * after recreation. That fragment must be attached to this manager. The caller's bundle is
     * changed and used as the arguments.
     */
    public void showConfirmFragment(DataDroidFragment fragment, Bundle bundle,
                                    String extraKey, int titleKey) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle callingFragmentInfo = new Bundle();
        fragmentManager.putFragment(callingFragmentInfo, "calling_fragment", fragment);
        ConfirmFragment confirmFragment = new ConfirmFragment();
        bundle.putString("extra_info_key", extraKey);
        bundle.putInt("extra_info_title_key", titleKey);
        bundle.putBundle("calling_fragment_info", callingFragmentInfo);
        confirmFragment.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // ConfirmFragment is added over the current content rather than replacing it, and the back
        // stack entry "c" lets Back remove it.
        transaction.add(R.id.content_frame, confirmFragment, "c");
        transaction.addToBackStack("c");
        transaction.commit();
    }

    /**
     * An inner class, so it can resolve the confirm listener through the enclosing activity.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("p_c_d".equals(intent.getAction())) {
                DataDroidFragment.ConfirmListener listener = AppUtils.getConfirmListener(
                        MainActivity.this);
                // With no confirm listener, the OTP message from the broadcast is dropped.
                if (listener != null) {
                    listener.addOtpMessage((OtpMessage) intent.getParcelableExtra("whole_message"));
                }
            }
        }
    }
}
