/*
 * Lists a client's accounts, each with its current service package, with an optional header view
 * as row 0. For each account row, bind shows a warning box built from the account's latest package
 * statement, looked up by persistentId, or from a future package found in futurePackages. The
 * adapter is also the click listener for every account row. It reads back the account and optional
 * future package stored as view tags in bind, and opens either the package-selection screen or the
 * current package's details through the listener fragment.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.AccountsServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackagesFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class AccountsPackageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public LayoutInflater inflater;
    public ArrayList<Account> accounts;
    /**
     * Equals 1 when a header is given and 0 otherwise; positions of account rows are shifted by
     * this amount.
     */
    public int headerOffset;
    public View header;
    public Listener listener;
    public ArrayMap<Long, ServicePackageStatement> statements;
    public ArrayList<AccountServicePackage> futurePackages;

    public AccountsPackageAdapter(Listener listener, Context context, View header, ArrayList<Account> accounts, ArrayMap<Long, ServicePackageStatement> statements, ArrayList<AccountServicePackage> futurePackages) {
        this.inflater = LayoutInflater.from(context);
        this.headerOffset = header != null ? 1 : 0;
        this.header = header;
        this.listener = listener;
        this.accounts = accounts;
        this.statements = statements;
        this.futurePackages = futurePackages;
    }

    @Override
    public int getItemCount() {
        // With a header and 3 accounts the count is 4: the header at position 0 and the accounts
        // at positions 1 to 3.
        return accounts != null ? accounts.size() + headerOffset : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and occurs only at position 0 when a header exists; every other
        // position is an account row, type 1.
        return headerOffset != 0 && position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            Account account = accounts.get(position - headerOffset);
            // statements must be non-null here; an account with no entry gets null, which bind
            // treats as having no statement.
            ServicePackageStatement statement = statements.get(account.persistentId);
            AccountServicePackage futurePackage = findFuturePackage(account.persistentId, futurePackages);
            ((ViewHolder) holder).bind(account, statement, futurePackage);
        }
    }

    @Override
    public void onClick(View v) {
        // Both tags are set in bind. tag_req_key holds a package only in the future-package branch.
        Account account = (Account) v.getTag(R.id.tag_account);
        AccountServicePackage futurePackage = (AccountServicePackage) v.getTag(R.id.tag_req_key);
        if (account != null) {
            // listener must actually be an AccountsServicePackageFragment, because the cast is
            // unchecked and innerClick is called on it.
            BaseFragment fragment = (AccountsServicePackageFragment) listener;
            // With no current package, the selection list opens, carrying the future package from
            // the row tag, which may be null.
            if (account.getCurrentAccountServicePackage() == null) {
                fragment.innerClick(ServicePackagesFragment.newInstance(account, futurePackage));
            } else {
                ServicePackage servicePackage = account.getCurrentAccountServicePackage();
                ServicePackageFragment packageFragment = null;
                if (servicePackage != null) {
                    packageFragment = new ServicePackageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("account_key", account);
                    bundle.putParcelable("PACKAGE_KEY", servicePackage);
                    bundle.putBoolean("IS_CURRENT_KEY", true);
                    // This is true only when the current package equals the future package's
                    // product, so the details screen can tell whether the change already applies
                    // to the package shown.
                    bundle.putBoolean("IS_FUTURE_KEY",
                            futurePackage != null && servicePackage.equals(futurePackage.servicePackageProduct));
                    bundle.putParcelable("FUTURE_PACKAGE_KEY", futurePackage);
                    bundle.putBoolean("IS_CHANGE_KEY", true);
                    packageFragment.setArguments(bundle);
                    packageFragment.setPageNameExtra("tariff-detail-page", null);
                }
                if (packageFragment != null) {
                    fragment.innerClick(packageFragment);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 0 reaches FakeHolder, and that type exists only when header is non-null.
        return viewType == 1 ? createItemHolder(parent) : new FakeHolder(header);
    }

    private RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_account_with_package, parent, false);
        // Every account row shares this adapter as its click listener, so onClick has only the
        // view's tags to tell the rows apart.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    /**
     * Does a linear scan and returns the first package whose accountId matches; a null or empty
     * list returns null.
     */
    private static AccountServicePackage findFuturePackage(long id, ArrayList<AccountServicePackage> futurePackages) {
        if (futurePackages != null && !futurePackages.isEmpty()) {
            for (AccountServicePackage pack : futurePackages) {
                if (pack.accountId == id) {
                    return pack;
                }
            }
        }
        return null;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView number;
        public TextView packageName;
        public View warningView;
        public TextView warningTitle;
        public TextView warningName;
        public TextView warningDate;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            number = view.findViewById(R.id.number);
            packageName = view.findViewById(R.id.package_name);
            warningView = view.findViewById(R.id.warning);
            // The warning sub-views are looked up inside warningView rather than the whole row.
            warningTitle = warningView.findViewById(R.id.warning_title);
            warningName = warningView.findViewById(R.id.warning_name);
            warningDate = warningView.findViewById(R.id.warning_date);
        }

        private void bind(Account account, ServicePackageStatement statement, AccountServicePackage futurePackage) {
            // Holds the PROCESSED group, which is compared with the statement's state code to
            // choose among the three warning branches below.
            PaymentStateGroup stateGroup = PaymentStateGroup.PROCESSED;
            itemView.setTag(R.id.tag_account, account);
            // Holders are recycled, so the future-package tag is cleared first; only the
            // future-package branch sets it again.
            itemView.setTag(R.id.tag_req_key, null);
            name.setText(account.name);
            number.setText(account.getNumber());
            Context context = itemView.getContext();
            ServicePackage servicePackage = account.getCurrentAccountServicePackage();
            if (servicePackage != null) {
                packageName.setText(servicePackage.getNameWithPrice(context));
            } else {
                packageName.setText(R.string.service_package_not_set);
            }
            // The package name turns red when there is no package or the account's package has
            // expired.
            packageName.setTextColor(servicePackage == null || account.isServicePackageExpired() ? UiUtils.ERROR_COLOR : UiUtils.PRIMARY_TEXT);
            boolean visibility = false;
            // The background and name visibility are reset each time, because the processed branch
            // changes both and a recycled row would otherwise keep them.
            warningView.setBackgroundResource(R.drawable.rounded_warning_border);
            warningName.setVisibility(View.VISIBLE);
            State state = statement != null ? statement.currentState : null;
            // First branch: there is a statement whose state is not PROCESSED, meaning it is still
            // pending or was returned.
            if (state != null && !stateGroup.equals(state.getCode())) {
                // The warning shows only if the statement's package code differs from the current
                // package, or if no package is set.
                visibility = servicePackage == null || !servicePackage.isSameCode(statement.servicePackageCode);
                // RETURNED sets its own text before the visibility check, but the box stays hidden
                // at the end when visibility is false.
                if (PaymentStateGroup.RETURNED.equals(state.getCode())) {
                    warningTitle.setText(R.string.service_package_installation_change_returned);
                    warningName.setText(statement.servicePackageName);
                } else if (visibility) {
                    // A "SET_SERVICE_PACKAGE" statement means a package is being set for the first
                    // time; any other type is shown as a change.
                    boolean newPackage = "SET_SERVICE_PACKAGE".equals(statement.statementType);
                    warningTitle.setText(newPackage ?
                            R.string.service_package_installation_set_text : R.string.service_package_installation_change_text);
                    warningName.setText(statement.servicePackageName);
                }
                warningDate.setVisibility(View.GONE);
            } else if (futurePackage != null && futurePackage.servicePackageProduct != null) {
                itemView.setTag(R.id.tag_req_key, futurePackage);
                visibility = servicePackage == null || !servicePackage.isSameCode(futurePackage.servicePackageProduct.code);
                if (visibility) {
                    warningTitle.setText(R.string.service_package_installation_change_processed);
                    warningName.setText(futurePackage.servicePackageProduct.name);
                    warningDate.setText(context.getString(R.string.service_package_title_future, futurePackage.startDate));
                    warningDate.setVisibility(View.VISIBLE);
                }
            } else if (state != null && stateGroup.equals(state.getCode())) {
                visibility = servicePackage == null || !servicePackage.isSameCode(statement.servicePackageCode);
                itemView.findViewById(R.id.title).setVisibility(View.GONE);
                warningTitle.setText(R.string.service_package_installation_change_processed);
                warningName.setVisibility(View.GONE);
                warningDate.setVisibility(View.GONE);
                warningView.setBackgroundResource(R.drawable.rounded_processed_border);
            }
            // Visibility stays false when no branch applies, for example with no statement and no
            // future package, so the warning box is hidden.
            warningView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }


    public interface Listener {
    }

}
