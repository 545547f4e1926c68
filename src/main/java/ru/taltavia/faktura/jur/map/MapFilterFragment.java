/*
 * Screen for editing the map filter. It reads a Filter from its arguments and shows a bank choice,
 * one switch per base point type (ATM types also get service and currency options) and a "work
 * now" switch. On apply it builds a new Filter and hands it to the parent fragment manager as
 * "filter_applied". The bank list joins the user's banks with other main banks from the local
 * location database, the latter only when no session id is set. onBankSelected queries the same
 * database to decide whether "work now" is shown.
 */
package ru.taltavia.faktura.jur.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;

public class MapFilterFragment extends BaseFragment {
    public static final String FILTER_VALUE = "filter_value";

    public TextView bankName;
    public LinearLayout typesGroup;
    public View workNowGroup;
    public SwitchCompat workNowSwitch;
    /**
     * Banks the user has, taken from BanksHelper, plus the configured single bank when it is
     * missing from them.
     */
    public ArrayList<MapBankInfo> userBanks;
    /**
     * Main banks from the local database that are not among userBanks; filled only when there is
     * no session id.
     */
    public ArrayList<MapBankInfo> otherBanks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bank picked on MapBankFilterDialog arrives as the "bank_selected" result and replaces
        // the shown bank and BIC.
        getParentFragmentManager().setFragmentResultListener("bank_selected", this, (requestKey, result) -> {
            String bankName = result.getString("bank_name");
            String bic = result.getString("bank_bic");
            onBankSelected(bankName, bic);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_filter, container, false);

        // The key matches FILTER_VALUE.
        Filter filter = getArguments() != null ? getArguments().getParcelable("filter_value") : null;

        // Without a filter the bare layout is returned and none of the view fields are assigned.
        if (filter == null) {
            return view;
        }

        bankName = view.findViewById(R.id.bank_name);
        typesGroup = view.findViewById(R.id.types);

        userBanks = new ArrayList<>();
        otherBanks = new ArrayList<>();

        // currentBanks first points at userBanks and is switched to otherBanks once the user's
        // banks are added.
        List<MapBankInfo> currentBanks = userBanks;
        SQLiteDatabase db = LocationDbHelper.getInstance().openDatabase();

        boolean isSingleBank = BanksHelper.isSingleBank();
        String singleBankBic = isSingleBank ? FakturaApp.getContext().getString(R.string.single_bank_bic) : null;
        boolean singleBankFound = false;

        StringBuilder bicsFilter = new StringBuilder();
        List<String> excludedBics = new ArrayList<>();
        List<Bank> banks = BanksHelper.instance.banks;
        if (banks != null) {
            for (Bank bank : banks) {
                // Once the configured single-bank BIC is found among the user's banks, the check
                // stops.
                if (isSingleBank && !singleBankFound) {
                    singleBankFound = bank.bic.equals(singleBankBic);
                }
                currentBanks.add(new MapBankInfo(bank.name, bank.bic));
            }
        }
        // If the configured single bank is not among the user's banks, it is put first. E.g. user
        // banks [X, Y] become [single bank, X, Y].
        if (isSingleBank && !singleBankFound) {
            currentBanks.add(0, new MapBankInfo(FakturaApp.getContext().getString(R.string.single_bank_name), singleBankBic));
        }
        currentBanks = otherBanks;

        // Other banks are looked up only when there is no session id; with a session, only
        // userBanks are offered.
        if (TextUtils.isEmpty(AbstractSession.getSessionId())) {
            boolean hasObjects = false;
            for (MapBankInfo bank : userBanks) {
                // In single-bank mode, user banks are checked one by one until one has at least
                // one object with its BIC as bank or head BIC. Later banks are not queried.
                if (isSingleBank && !hasObjects) {
                    String bic = bank.bic;
                    String select = "select count(*) FROM objects"
                            + " WHERE " + LocationDbHelper.ObjectFields.bank_bic + " = ?"
                            + " OR " + LocationDbHelper.ObjectFields.head_bic.toString() + " = ?";

                    Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(bic), String.valueOf(bic)});
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        hasObjects = true;
                    }
                    cursor.close();
                }

                // Every user bank adds one "!=?" condition and one bound value, in the same order.
                // E.g. banks X and Y give " and bank_bic!=? and bank_bic!=?" with arguments [X,
                // Y].
                String bic = bank.bic;
                bicsFilter.append(" and ").append(LocationDbHelper.BankFields.bank_bic.toString()).append("!=?");
                excludedBics.add(String.valueOf(bic));
            }

            // In single-bank mode with objects found, no other banks are listed. Each branch
            // closes the database once, matching the single open above.
            if (isSingleBank && hasObjects) {
                LocationDbHelper.getInstance().closeDatabase();
            } else {
                String select = "select DISTINCT " + LocationDbHelper.BankFields.bank_bic
                        + ", " + LocationDbHelper.BankFields.bank_bic + ", " + LocationDbHelper.BankFields.bank_name +
                        " FROM banks"
                        + " WHERE (" + LocationDbHelper.BankFields.is_main + "=1 )" + bicsFilter
                        + " order by " + LocationDbHelper.BankFields.bank_name;

                // The BIC column is selected twice, so column 1 is the BIC and column 2 the name;
                // rows come ordered by name.
                Cursor cursor = db.rawQuery(select, excludedBics.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    currentBanks.add(new MapBankInfo(cursor.getString(2), cursor.getString(1)));
                }
                cursor.close();
                LocationDbHelper.getInstance().closeDatabase();
            }
        } else {
            LocationDbHelper.getInstance().closeDatabase();
        }

        // The bank row opens the picker only when at least two banks are available in total.
        if (userBanks.size() + otherBanks.size() <= 1) {
            // nothing to choose from
            view.findViewById(R.id.bank).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.bank).setOnClickListener(new MapFilterFragmentBankFilterClickListener(this));
        }

        ArrayList<String> filterTypes = filter.types;
        for (PointType item : PointType.BASE) {
            // The two ATM types use a layout with an extra properties panel for services and
            // currencies.
            boolean isAtm = item == PointType.ATM || item == PointType.ATM_PARTNER;
            ViewGroup itemView = (ViewGroup) inflater.inflate(
                    isAtm ?
                            R.layout.item_map_filter_atm : R.layout.item_map_filter_switch,
                    typesGroup, false);
            SwitchCompat itemSwitch = itemView.findViewById(R.id.btn);
            // onOptionsItemSelected reads the type code from this tag to build the filter's type
            // list.
            itemSwitch.setTag(R.id.tag_position, item.type);
            itemSwitch.setText(item.name);

            ImageView iconView = itemView.findViewById(R.id.icon);
            if (iconView != null) {
                iconView.setBackgroundResource(item.pointer);
                iconView.setImageResource(item.icon);
            }

            typesGroup.addView(itemView);

            if (isAtm) {
                View atmProperties = itemView.findViewById(R.id.atm_properties);

                // Services are stored as the letters "h" and "u", currencies as "R", "U" and "E";
                // each checkbox is set by whether its letter appears. An empty value leaves the
                // layout's default states.
                String atmServices = filter.getAtmServices(item.type);
                if (!TextUtils.isEmpty(atmServices)) {
                    ((CompoundButton) atmProperties.findViewById(R.id.atm_h)).setChecked(atmServices.contains("h"));
                    ((CompoundButton) atmProperties.findViewById(R.id.atm_u)).setChecked(atmServices.contains("u"));
                }
                String atmCurrencies = filter.getAtmCurrencies(item.type);
                if (!TextUtils.isEmpty(atmCurrencies)) {
                    ((CompoundButton) atmProperties.findViewById(R.id.atm_rub)).setChecked(atmCurrencies.contains("R"));
                    ((CompoundButton) atmProperties.findViewById(R.id.atm_usd)).setChecked(atmCurrencies.contains("U"));
                    ((CompoundButton) atmProperties.findViewById(R.id.atm_eur)).setChecked(atmCurrencies.contains("E"));
                }

                // The panel is shown only while its ATM type is switched on.
                itemSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    atmProperties.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                });
            }

            // The switch is checked after the listener is attached, so a pre-selected ATM type
            // shows its panel through that listener.
            itemSwitch.setChecked(filterTypes.contains(item.type));
        }
        workNowGroup = view.findViewById(R.id.work_container);
        workNowSwitch = view.findViewById(R.id.work_now_switch);

        // Must run after workNowGroup is assigned, since it sets that group's visibility. It also
        // stores the BIC in bankName's tag.
        onBankSelected(filter.pageName, filter.bic);

        workNowSwitch.setChecked(Filter.WorkTime.NOW.equals(filter.workTime));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(view.findViewById(R.id.scroll_view));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apply builds a new Filter from the current views instead of editing the one passed in.
        if (item.getItemId() == R.id.apply_btn) {
            // save
            Filter filter = new Filter();
            filter.pageName = bankName.getText().toString();
            filter.bic = String.valueOf(bankName.getTag());

            ArrayList<String> types = new ArrayList<>();
            // Each child of typesGroup is one type row created in onCreateView, with its switch
            // under R.id.btn.
            for (int i = 0; i < typesGroup.getChildCount(); i++) {
                CompoundButton typeSwitch = typesGroup.getChildAt(i).findViewById(R.id.btn);
                if (typeSwitch.isChecked()) {
                    String type = (String) typeSwitch.getTag(R.id.tag_position);
                    types.add(type);
                    // For codes "A" and "P" the panel's checkboxes are encoded as letters in a
                    // fixed order. E.g. "h" checked plus RUB and EUR checked gives services "h"
                    // and currencies "RE"; nothing checked gives empty strings.
                    if ("A".equals(type) || "P".equals(type)) {

                        View atmProperties = typesGroup.getChildAt(i).findViewById(R.id.atm_properties);

                        boolean h = ((CompoundButton) atmProperties.findViewById(R.id.atm_h)).isChecked();
                        boolean u = ((CompoundButton) atmProperties.findViewById(R.id.atm_u)).isChecked();
                        String services = (h ? "h" : "") + (u ? "u" : "");
                        if ("A".equals(type)) {
                            filter.atmServices = services;
                        } else if ("P".equals(type)) {
                            filter.atmPartnerServices = services;
                        }

                        boolean rub = ((CompoundButton) atmProperties.findViewById(R.id.atm_rub)).isChecked();
                        boolean usd = ((CompoundButton) atmProperties.findViewById(R.id.atm_usd)).isChecked();
                        boolean eur = ((CompoundButton) atmProperties.findViewById(R.id.atm_eur)).isChecked();
                        String currencies = (rub ? "R" : "") + (usd ? "U" : "") + (eur ? "E" : "");
                        if ("A".equals(type)) {
                            filter.atmCurrencies = currencies;
                        } else if ("P".equals(type)) {
                            filter.atmPartnerCurrencies = currencies;
                        }
                    }
                }
            }
            filter.types = types;
            // Work time is NOW only while the switch is on, otherwise null.
            filter.workTime = workNowSwitch.isChecked() ? Filter.WorkTime.NOW : null;

            Bundle resultBundle = new Bundle();
            resultBundle.putParcelable("filter_value", filter);
            // The parent listens for "filter_applied"; the screen then closes through the
            // activity's back handling.
            getParentFragmentManager().setFragmentResult("filter_applied", resultBundle);

            ComponentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The BIC tag is updated even for an empty name. In that case the text and the "work now"
     * visibility are left as they were.
     */
    public void onBankSelected(String bankName, String bic) {
        this.bankName.setTag(bic);
        if (!TextUtils.isEmpty(bankName)) {
            this.bankName.setText(bankName);
            View workNowGroup = this.workNowGroup;
            SQLiteDatabase db = LocationDbHelper.getInstance().openDatabase();
            String workTime = LocationDbHelper.ObjectFields.work_time.toString();
            // count the bank's objects that have a work time
            String select = "select count(*) FROM objects WHERE ("
                    + LocationDbHelper.ObjectFields.bank_bic + " = ? OR "
                    + LocationDbHelper.ObjectFields.head_bic + " = ?) AND "
                    + workTime + " IS NOT NULL AND " + workTime + " != \"\"";
            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(bic), String.valueOf(bic)});
            // A count(*) query always returns one row, so that row is read directly.
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            LocationDbHelper.getInstance().closeDatabase();
            // "Work now" is offered only if at least one of the bank's objects, by own or head
            // BIC, has a non-empty work time.
            workNowGroup.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
