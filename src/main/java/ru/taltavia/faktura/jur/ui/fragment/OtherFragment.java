/*
 * Builds the "other" screen, a tabbed pager of three prebuilt menu pages (products, info,
 * settings) whose items are shown or hidden by bank settings and resource flags. onCreateView
 * inflates the pages, wires their items to onClick, and drops the products tab when none of its
 * items is visible. onClick builds the matching sub-screen fragment, usually tags it with a page
 * name, and passes it to innerClick. The PIN and fingerprint rows are refreshed through
 * onHiddenChanged. Turning off the fingerprint goes through a confirmation dialog with request
 * code 1234, whose positive answer lands in onPositiveButtonClicked.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.BiometricModule;
import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.AbstractSession;

public class OtherFragment extends BaseFragment implements View.OnClickListener, ISimpleDialogListener,
        AbstractSession.AvailableHost {
    /**
     * The page views are null until onCreateView runs. They are kept as fields so the adapter and
     * the visibility check can reach them after inflation.
     */
    public ViewGroup productsPage;
    public ViewGroup infoPage;
    public ViewGroup settingsPage;

    /**
     * onHiddenChanged and updateFingerprintView read these two rows later, so the rows must be
     * looked up before those methods are first called.
     */
    public View fingerprintView;
    public View setPinView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_other, container, false);

        final BottomNavigationLayout bottomNavigationLayout = view.findViewById(R.id.bottom_navigation);
        // Marks the "other" entry as selected so the bottom bar matches this screen, and routes
        // further taps to OtherNavigationListener.
        bottomNavigationLayout.setSelectedItemId(R.id.menu_other);
        bottomNavigationLayout.setListener(new OtherNavigationListener(this));
        AppUtils.applyInsets(bottomNavigationLayout, false, true, false);

        final Toolbar toolbarHeader = view.findViewById(R.id.toolbar);
        AppUtils.applyTopInset(toolbarHeader);

        final AppCompatSpinner orgSpinner = toolbarHeader.findViewById(R.id.org_spinner);
        UiUtils.setupClientSpinner(orgSpinner, this, R.id.menu_other);

        final ViewPager mViewPager = view.findViewById(R.id.view_pager);

        // Each page is inflated with the pager as parent only to get matching layout params;
        // attachToRoot is false because the adapter adds the pages itself in instantiateItem.
        productsPage = (ViewGroup) inflater.inflate(R.layout.item_other_products, mViewPager, false);
        infoPage = (ViewGroup) inflater.inflate(R.layout.item_other_info, mViewPager, false);
        settingsPage = (ViewGroup) inflater.inflate(R.layout.item_other_settings, mViewPager, false);

        productsPage.findViewById(R.id.menu_deposits).setOnClickListener(this);
        productsPage.findViewById(R.id.menu_loans).setOnClickListener(this);
        productsPage.findViewById(R.id.menu_corp_cards).setOnClickListener(this);
        productsPage.findViewById(R.id.menu_bank_products).setOnClickListener(this);
        productsPage.findViewById(R.id.menu_bank_services).setOnClickListener(this);

        infoPage.findViewById(R.id.menu_free_doc).setOnClickListener(this);
        infoPage.findViewById(R.id.menu_inn_check).setOnClickListener(this);
        infoPage.findViewById(R.id.menu_courses).setOnClickListener(this);
        infoPage.findViewById(R.id.menu_contacts).setOnClickListener(this);
        infoPage.findViewById(R.id.menu_map).setOnClickListener(this);
        infoPage.findViewById(R.id.menu_about).setOnClickListener(this);
        infoPage.findViewById(R.id.menu_banknotes).setOnClickListener(this);

        setPinView = settingsPage.findViewById(R.id.menu_set_pin);
        fingerprintView = settingsPage.findViewById(R.id.menu_set_finger);
        setPinView.setOnClickListener(this);
        fingerprintView.setOnClickListener(this);
        settingsPage.findViewById(R.id.menu_packages).setOnClickListener(this);
        settingsPage.findViewById(R.id.menu_notifications).setOnClickListener(this);
        settingsPage.findViewById(R.id.menu_logout).setOnClickListener(this);

        // Called by hand because the framework does not call onHiddenChanged on first creation. It
        // must come after setPinView and fingerprintView are assigned, since it skips its work
        // while setPinView is null.
        onHiddenChanged(false); //change view visibility and text in setPinView/fingerprintView

        boolean showCourses = getResources().getBoolean(R.bool.show_courses);

        infoPage.findViewById(R.id.menu_courses).setVisibility(showCourses ? View.VISIBLE : View.GONE);

        //free doc group
        boolean showFreeDoc = BanksHelper.isCanViewFreeDoc();
        infoPage.findViewById(R.id.menu_free_doc).setVisibility(showFreeDoc ? View.VISIBLE : View.GONE);
        boolean showMap = getResources().getBoolean(R.bool.show_map);
        infoPage.findViewById(R.id.menu_map).setVisibility(showMap ? View.VISIBLE : View.GONE);

        // With no current bank, settings is null, so every settings-driven item is hidden: inn
        // check, deposits, loans, corporate cards, service packages, marketplace and push
        // notifications.
        final Bank currentBank = BanksHelper.getCurrentBank();
        BankSettings settings = currentBank != null ? currentBank.settings : null;
        final boolean showInnCheck = settings != null && settings.showClientEvaluation;
        infoPage.findViewById(R.id.menu_inn_check).setVisibility(showInnCheck ? View.VISIBLE : View.GONE);
        boolean showDeposits = settings != null && settings.showDeposit;
        productsPage.findViewById(R.id.menu_deposits).setVisibility(showDeposits ? View.VISIBLE : View.GONE);
        boolean showLoans = settings != null && settings.showLoans;
        productsPage.findViewById(R.id.menu_loans).setVisibility(showLoans ? View.VISIBLE : View.GONE);

        // Corporate cards need both the bank setting and the show_corp_cards resource flag; either
        // one false hides the item.
        boolean showCorpCards = settings != null && settings.showCorpCards &&
                getResources().getBoolean(R.bool.show_corp_cards);
        productsPage.findViewById(R.id.menu_corp_cards).setVisibility(showCorpCards ? View.VISIBLE : View.GONE);

        boolean showServicePackages = settings != null && settings.showServicePackages;
        settingsPage.findViewById(R.id.menu_packages).setVisibility(showServicePackages ? View.VISIBLE : View.GONE);

        // The bank services item appears only when the bank_services_url string is non-empty.
        // onClick reads the same string as the page address.
        boolean showBankServices = !TextUtils.isEmpty(FakturaApp.getContext().getString(R.string.bank_services_url));
        productsPage.findViewById(R.id.menu_bank_services).setVisibility(showBankServices ? View.VISIBLE : View.GONE);
        boolean showBankProducts = settings != null && settings.showMarketplace;
        productsPage.findViewById(R.id.menu_bank_products).setVisibility(showBankProducts ? View.VISIBLE : View.GONE);

        boolean showPush = settings != null && settings.pushNotificationAllowed;
        settingsPage.findViewById(R.id.menu_notifications).setVisibility(showPush ? View.VISIBLE : View.GONE);

        boolean showBanknotes = getResources().getBoolean(R.bool.show_banknotes);
        infoPage.findViewById(R.id.menu_banknotes).setVisibility(showBanknotes ? View.VISIBLE : View.GONE);

        //ViewPager fill
        mViewPager.setOffscreenPageLimit(3);

        // the products page is left out when none of its items is visible
        boolean hideProducts = true;
        // Only the direct children of the products page are checked, after the visibility rules
        // above have run. For example, if deposits, loans, corporate cards, bank products and bank
        // services are all GONE, hideProducts stays true and the pager gets two tabs.
        for (int i = 0; i < productsPage.getChildCount(); i++) {
            if (productsPage.getChildAt(i).getVisibility() == View.VISIBLE) {
                hideProducts = false;
                break;
            }
        }
        // The pages array and the title array are parallel: entry i of titles names entry i of
        // pages.
        mViewPager.setAdapter(hideProducts ?
                new OtherPagerAdapter(
                        new ViewGroup[]{infoPage, settingsPage},
                        new int[]{R.string.info_title, R.string.settings}) :
                new OtherPagerAdapter(
                        new ViewGroup[]{productsPage, infoPage, settingsPage},
                        new int[]{R.string.products_title, R.string.info_title, R.string.settings}));

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The tabs take their labels from OtherPagerAdapter.getPageTitle and follow the pager's
        // page count.
        tabLayout.setupWithViewPager(mViewPager);
        AppUtils.openShortcut(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each case builds the target fragment, optionally tags it with a page name through
        // setPageNameExtra, and hands it to innerClick. A click on any other view id does nothing.
        switch (view.getId()) {
            case R.id.menu_deposits: {
                final BaseFragment pageFragment = new DepositsFragment();
                pageFragment.setPageNameExtra("deposit-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_loans: {
                final BaseFragment pageFragment = new LoansFragment();
                pageFragment.setPageNameExtra("credit-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_bank_services: {
                final Fragment fragment = new BankServicesWebViewFragment();
                final Bundle args = new Bundle();
                final String url = FakturaApp.getContext().getString(R.string.bank_services_url);
                // The address and the title resource id travel to the web view fragment in its
                // arguments under the keys URL_KEY and TITLE_KEY.
                args.putString("URL_KEY", url);
                args.putInt("TITLE_KEY", R.string.menu_bank_services);
                fragment.setArguments(args);
                innerClick(fragment);
                break;
            }
            case R.id.menu_bank_products: {
                final BaseFragment pageFragment = new MarketGroupsFragment();
                pageFragment.setPageNameExtra("showcase-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_set_pin:
                innerClick(PinCodeFragment.fromSettings());
                break;
            case R.id.menu_set_finger:
                // With a saved PIN, the row acts as "disable", so a confirmation dialog is shown.
                // Otherwise the PIN screen is opened with verify_pin set to true.
                if (BiometricModule.hasSavedPin()) {
                    SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
                    builder.mTitleId = R.string.fingerprint_remove;
                    builder.mMessageId = R.string.fingerprint_skip_toast;
                    // setRequestCode returns a more general builder type, hence the cast back to
                    // SimpleDialogBuilder. The code 1234 is the one onPositiveButtonClicked checks
                    // for.
                    builder = (SimpleDialogFragment.SimpleDialogBuilder) builder.setRequestCode(1234);
                    builder.mPositiveButtonTextId = R.string.disable;
                    builder.show();
                } else {
                    final Fragment pinFragment = PinCodeFragment.fromSettings();
                    // getArguments() is dereferenced directly, so PinCodeFragment.fromSettings
                    // must return a fragment that already has an arguments bundle.
                    pinFragment.getArguments().putBoolean("verify_pin", true);
                    innerClick(pinFragment);
                }
                break;
            case R.id.menu_packages: {
                final BaseFragment pageFragment = new AccountsServicePackageFragment();
                pageFragment.setPageNameExtra("tariff-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_notifications: {
                final BaseFragment pageFragment = new PushActivateFragment();
                pageFragment.setPageNameExtra("settings-notifications-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_logout:
                // getActivity() is null when the fragment is detached, so logout is skipped then.
                // The cast assumes the host is MainActivity.
                final MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.onLogout(true, true, null);
                }
                break;
            case R.id.menu_about: {
                final BaseFragment pageFragment = new AboutAppFragment();
                pageFragment.setPageNameExtra("about-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_free_doc:
                innerClick(new FreeDocGroupsFragment());
                break;
            case R.id.menu_inn_check: {
                final BaseFragment pageFragment = new InnCheckFragment();
                pageFragment.setPageNameExtra("contractors-check-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_map:
                innerClick(GoogleMapFragment.newInstance());
                break;
            case R.id.menu_courses: {
                final BaseFragment pageFragment = new CoursesFragment();
                pageFragment.setPageNameExtra("exchange-rate-page", null);
                innerClick(pageFragment);
                break;
            }
            case R.id.menu_contacts:
                innerClick(ContactsFragment.newInstance());
                break;
            case R.id.menu_corp_cards:
                innerClick(CorporateCardsFragment.newInstance());
                break;
            case R.id.menu_banknotes:
                innerClick(new BanknotesFragment());
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog results posted under "simpleDialogButtonClicked" on the parent fragment manager
        // reach a BaseFragmentDialogResultListener that wraps this fragment. Passing this as
        // lifecycle owner removes the listener when the fragment is destroyed.
        getParentFragmentManager()
                .setFragmentResultListener("simpleDialogButtonClicked", this, new BaseFragmentDialogResultListener(this));
    }

    @Override
    public boolean availableWithoutSession() {
        // Reports to the session layer that this screen is not available without a session.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The null check covers calls made before onCreateView has assigned the rows. A missing
        // "has_user_pin_code?" preference counts as false, which shows the set-PIN row and hides
        // the fingerprint row; a stored true does the reverse.
        if (!hidden && setPinView != null) {
            boolean hasPin = FakturaApp.getPrefs().getBoolean("has_user_pin_code?", false);
            setPinView.setVisibility(hasPin ? View.GONE : View.VISIBLE);
            fingerprintView.setVisibility(hasPin ? View.VISIBLE : View.GONE);
            updateFingerprintView();
        }
    }

    @Override
    public boolean onPositiveButtonClicked(int requestCode) {
        if (requestCode == 1234) {
            BiometricModule.clearSavedPin();
            updateFingerprintView();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCancelButtonClicked(int requestCode) {
        // Cancel clicks are never handled here, whatever the request code.
        return false;
    }

    /**
     * The label follows BiometricModule.hasSavedPin(). fingerprintView is used without a null
     * check, so this must run only after onCreateView.
     */
    public final void updateFingerprintView() {
        final TextView textView = fingerprintView.findViewById(R.id.text);
        textView.setText(BiometricModule.hasSavedPin() ? R.string.fingerprint_disable : R.string.fingerprint_enable);
    }

    /**
     * The adapter serves fixed, already-inflated views instead of creating pages on demand. It is
     * an inner class so that getPageTitle can use the enclosing fragment's getString.
     */
    public class OtherPagerAdapter extends PagerAdapter {
        public ViewGroup[] pages;
        public @StringRes
        int[] titles;

        public OtherPagerAdapter(ViewGroup[] pages, @StringRes int[] titles) {
            this.pages = pages;
            this.titles = titles;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // titles must hold at least as many entries as pages, or this index goes out of bounds
            // for the last tabs.
            return getString(titles[position]);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The prebuilt page itself is added and returned as the page key, which is why
            // isViewFromObject compares by identity. A view can have only one parent, so
            // destroyItem must remove it before it is added again.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
