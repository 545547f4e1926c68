/*
 * Shows the service packages in a RecyclerView, with a header row at position 0 and one row per
 * package after it. getItemViewType sends position 0 to view type 0 (the header) and every other
 * position to type 1, which binds packages.get(position - 1). Each package row keeps its
 * ServicePackage as a view tag, and onClick reads it back to build a ServicePackageFragment whose
 * Bundle holds the account, the package and its current and future flags, then passes it to the
 * fragment's innerClick. Header creation and onClick both cast the listener to
 * ServicePackagesFragment, so the listener passed in must be that fragment.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.AccountSettings;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.ServicePackagesFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class ServicePackageAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Null gives zero rows, so not even the header is shown.
     */
    public ArrayList<ServicePackage> packages;
    public ClickListener listener;
    public LayoutInflater inflater;

    /**
     * Matched with equals() when binding, to mark the row as the user's own package.
     */
    public ServicePackage currentPackage;
    /**
     * Matched by the id of its servicePackageProduct when binding, to mark a scheduled package.
     */
    public AccountServicePackage futurePackage;

    /**
     * The inflater is only created when the listener already has a context; otherwise it stays
     * null, and onCreateViewHolder needs it to inflate rows.
     */
    public ServicePackageAdapter(ClickListener listener, ArrayList<ServicePackage> packages, AccountServicePackage futurePackage, ServicePackage currentServicePackage) {
        this.packages = packages;
        this.currentPackage = currentServicePackage;
        this.futurePackage = futurePackage;
        this.listener = listener;
        if (listener.getContext() != null) {
            inflater = LayoutInflater.from(listener.getContext());
        }
    }

    /**
     * An empty list gives 1 (header only) and 3 packages give 4 rows.
     */
    @Override
    public int getItemCount() {
        // one extra item for the header
        return packages == null ? 0 : packages.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header's text is set when it is first created, so type 0 needs no binding here.
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                PackageHolder packageHolder = (PackageHolder) holder;

                // Shift by one for the header: adapter position 1 shows packages[0].
                ServicePackage pack = packages.get(position - 1);

                // onClick recovers the package from this tag, so it must be set on every bind.
                packageHolder.itemView.setTag(R.id.tag_position, pack);

                // Counts as future only if both futurePackage and its product are present and the
                // product id equals this package's id.
                boolean isFuture = futurePackage != null && futurePackage.servicePackageProduct != null && futurePackage.servicePackageProduct.id == pack.id;
                boolean isCurrent = pack.equals(currentPackage);
                // Current is checked first, so a package that is both current and future is shown
                // as current.
                if (isCurrent) {
                    packageHolder.icon.setImageResource(R.drawable.img_current_service_package);
                    packageHolder.title.setText(R.string.service_package_title_yours);
                } else if (isFuture) {
                    packageHolder.icon.setImageResource(R.drawable.img_future_service_package);
                    packageHolder.title.setText(packageHolder.itemView.getContext().getString(R.string.service_package_title_future, futurePackage.startDate));
                } else {
                    // A package with an image URI has it loaded by Glide, with the default
                    // drawable shown until it arrives; otherwise the default drawable is set
                    // directly.
                    if (!TextUtils.isEmpty(pack.imageUri)) {
                        Glide.with(packageHolder.icon.getContext())
                                .load(pack.imageUri)
                                .placeholder(R.drawable.img_service_package)
                                .into(packageHolder.icon);
                    } else {
                        packageHolder.icon.setImageResource(R.drawable.img_service_package);
                    }
                    packageHolder.title.setText(R.string.service_package_title);
                }

                // Only the current package gets the credit colour; every other row gets the
                // secondary text colour.
                packageHolder.title.setTextColor(isCurrent ? UiUtils.getColor(R.color.credit_color) : UiUtils.SECONDARY_TEXT);
                packageHolder.name.setText(pack.name);
                // An empty formatted price hides the price view, even though its text was already
                // set from the template.
                String price = NumberUtils.formatSumCur(pack.getMonthlyPrice(), pack.getCurrency().code);
                packageHolder.priceView.setText(packageHolder.itemView.getContext().getString(R.string.service_package_price_per_month, price));
                packageHolder.priceView.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The header row carries no tag and no click listener, so only package rows reach the code
        // below.
        ServicePackage pack = (ServicePackage) v.getTag(R.id.tag_position);
        if (pack != null) {
            ServicePackagesFragment fragment = (ServicePackagesFragment) listener;
            Account account = fragment.account;
            AccountServicePackage futurePackage = fragment.futurePackage;
            ServicePackageFragment packageFragment = new ServicePackageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("account_key", account);
            bundle.putParcelable("PACKAGE_KEY", pack);
            // The current and future flags come from the fragment's account and futurePackage, not
            // from this adapter's fields; the future check uses equals on the product, while
            // binding compares ids.
            bundle.putBoolean("IS_CURRENT_KEY", pack.equals(account.getCurrentAccountServicePackage()));
            bundle.putBoolean("IS_FUTURE_KEY", futurePackage != null && pack.equals(futurePackage.servicePackageProduct));
            bundle.putParcelable("FUTURE_PACKAGE_KEY", futurePackage);
            // Opened from the list, so the detail page starts with the change flag off.
            bundle.putBoolean("IS_CHANGE_KEY", false);
            packageFragment.setArguments(bundle);
            packageFragment.setPageNameExtra("tariff-detail-page", null);
            fragment.innerClick(packageFragment);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // The header text is built only when fragment.header is still null, so later
                // changes to the account or current package do not refresh a cached header.
                ServicePackagesFragment fragment = (ServicePackagesFragment) listener;
                // the header view is created once and kept by the fragment
                if (fragment.header == null) {
                    fragment.header = inflater.inflate(R.layout.item_service_packages_header, fragment.recyclerView, false);
                    TextView headerView = fragment.header.findViewById(R.id.header);
                    AccountSettings settings = fragment.account.settings;
                    // Missing settings count as not responsible for the account.
                    boolean isResponsible = settings != null && settings.responsibleForAccount;
                    // A fragment with a current package gets the change-package header text;
                    // otherwise it gets the select-package text. Both include the account number
                    // and an info line chosen by responsibility.
                    if (fragment.currentPackage != null) {
                        String info = fragment.getString(isResponsible ? R.string.service_package_change_header_responsible
                                : R.string.service_package_change_header_info);
                        headerView.setText(fragment.getString(R.string.service_package_change_header, fragment.account.getNumber(), info));
                    } else {
                        String info = fragment.getString(isResponsible ? R.string.service_package_select_header_responsible
                                : R.string.service_package_select_header_info);
                        headerView.setText(fragment.getString(R.string.service_package_select_header, fragment.account.getNumber(), info));
                    }
                }
                return new FakeHolder(fragment.header);
            case 1:
                View view = inflater.inflate(R.layout.item_service_package, parent, false);
                return new PackageHolder(view, this);
        }
        // getItemViewType yields only 0 or 1, so this branch is not reached by this adapter's own
        // types.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header.
        return position == 0 ? 0 : 1;
    }

    /**
     * Each package row registers the adapter as its click listener, and the adapter finds the
     * package through the row's tag.
     */
    public static class PackageHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView name;
        public TextView priceView;

        public PackageHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            name = itemView.findViewById(R.id.name);
            priceView = itemView.findViewById(R.id.price);
        }
    }

    /**
     * Declares only getContext, but the adapter also needs the listener to be a
     * ServicePackagesFragment.
     */
    public interface ClickListener {
        Context getContext();
    }
}
