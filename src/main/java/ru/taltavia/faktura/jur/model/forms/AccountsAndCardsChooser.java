/*
 * Keeps the single account chosen in an AccountsControl and mirrors it onto that control's views.
 * chooseCurrentSelected picks a product from productsList using defaultValue and skipping the
 * account held by host.relatedControl, and getDefault resolves that choice.
 * setCurrentSelectedEnforce stores the result and toggles the prompt, account row, spinner and
 * divider. On a real change it also revalidates and, unless host.updating holds it back, fires the
 * host's change event.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;

public class AccountsAndCardsChooser {

    public AccountsControl host;
    public boolean oneHalfLoaded;
    public Account selectedProduct;
    /**
     * May contain null entries, which every lookup skips; a leading null is treated as a
     * placeholder when counting real products for read-only mode.
     */
    public ArrayList<Account> productsList;
    public String defaultValue;
    public AccountComboboxType type;
    public List<SelectItem> ids;
    public ArrayList<AccountRestriction> restrictions;

    public AccountsAndCardsChooser(AccountsControl host) {
        this.host = host;
    }

    public final void setCurrentSelectedEnforce(Account newSelectedProduct) {
        // Compared by reference before the field is overwritten, so passing the same Account again
        // counts as no change and skips validation and the change event.
        final boolean changed = selectedProduct != newSelectedProduct;
        selectedProduct = newSelectedProduct;
        // Read-only when a product is selected and only one real product exists: [null, A] (size
        // 2) and [A] (size 1) both give read-only, [A, B] does not.
        host.setReadOnly(newSelectedProduct != null && (productsList.get(0) == null ?
                productsList.size() == 2 : productsList.size() == 1));

        final Account selected = selectedProduct;
        final boolean empty = productsList.isEmpty();
        final boolean noClickListener = !host.container.hasOnClickListeners();
        if (selected == null) {
            // With no products to pick, the fragment is told there are no payment accounts, but
            // only when a REQUIRED validator is attached.
            if (empty) {
                boolean required = false;
                if (host.validators != null && !host.validators.isEmpty()) {
                    for (Validator validator : host.validators) {
                        if (validator.type == Validator.ValidatorType.REQUIRED) {
                            required = true;
                            break;
                        }
                    }
                }
                if (required) {
                    ((AccountsRequestHelper.Host) host.fragment).onAccountsLoaded(R.string.no_payment_accounts);
                }
            }
            host.selectAnAccount.setVisibility(View.VISIBLE);
            host.accountView.setVisibility(View.GONE);
            host.decorativeSpinner.setVisibility(View.VISIBLE);
            // When an empty value is allowed, having no selection reads as all accounts rather
            // than the default prompt.
            if (host.allowEmptyValue) {
                ((TextView) host.selectAnAccount).setText(R.string.operation_all_accounts);
            }
        } else {
            host.selectAnAccount.setVisibility(View.GONE);
            host.accountView.setVisibility(View.VISIBLE);
            // The spinner arrow and the divider below are shown only when the container reacts to
            // clicks.
            host.decorativeSpinner.setVisibility(noClickListener ? View.GONE : View.VISIBLE);
            host.viewHolder.setData(selected, false, false,
                    AppUtils.isAccountRestricted(selected, host.chooser.restrictions));
            host.viewHolder.itemView.setTag(R.id.tag_req_key, selected);
            if (host.fieldTitle != null) {
                host.fieldTitle.setVisibility(host.fragment instanceof FreeDocFormFragment ? View.VISIBLE : View.GONE);
                host.fieldTitle.setText(host.fieldName);
            }
        }
        if (host.divider != null) {
            host.divider.setVisibility(noClickListener ? View.GONE : View.VISIBLE);
        }
        if (changed) {
            if (host.isWriteOff && host.fragment instanceof AccountsControl.OnAccountChangedListener) {
                ((AccountsControl.OnAccountChangedListener) host.fragment).onAccountChanged(selected);
            }
            host.validateOnlyAccount();
            // Post-decrement: the event fires only when updating was 0 or less beforehand; with
            // updating at 1 it drops to 0 and this change stays silent, while the next change
            // fires.
            if (host.updating-- < 1) {
                host.onChangeEvent();
            }
        }
    }

    /**
     * A positive accountId wins; otherwise id is matched as text against each product's
     * persistentId; if neither finds a product, the first product other than ownProductId is
     * returned, or null.
     */
    public final Account getDefault(String id, long acccountId, long ownProductId){
        Account value = null;
        if (acccountId > 0) {
            value = getDefault(acccountId, ownProductId);
        } else if (!TextUtils.isEmpty(id)) {
            if (productsList != null && !productsList.isEmpty()) {
                for (Account item : productsList) {
                    if (item == null) {
                        continue;
                    }
                    if (!id.equals(String.valueOf(item.persistentId))) {
                        continue;
                    }
                    value = item;
                    break;
                }
            }
        }
        if (value == null){
            value = getDefault(0, ownProductId);
        }
        return value;
    }

    /**
     * Returns the first non-null product whose persistentId differs from ownProductId and, when
     * productId is non-zero, equals it; productId 0 lets any other product qualify.
     */
    public final Account getDefault(long productId, long ownProductId) {
        if (productsList != null && !productsList.isEmpty()) {
            for (Account item : productsList) {
                if (item == null) {
                    continue;
                }
                if (item.persistentId == ownProductId) {
                    continue;
                }
                if (productId != 0 && item.persistentId != productId) {
                    continue;
                }

                return item;
            }
        }
        return null;
    }

    public final void chooseCurrentSelected() {
        // an already selected product of a typed combobox without default value is kept
        if (defaultValue != null || type == null || selectedProduct == null) {
            if (productsList.isEmpty()) {
                setCurrentSelectedEnforce(null);
                return;
            }

            long productId = 0;
            long ownProductId = 0;
            if (host.relatedControl != null) {
                // The account chosen in the related control is excluded from the default
                // candidates.
                ownProductId = host.relatedControl.getAccountId();
            }
            if (!TextUtils.isEmpty(defaultValue)) {
                // For "AC_42#x" the first part becomes "42" and productId 42; a first part that
                // does not parse leaves productId at 0.
                final String[] split = defaultValue.split("#");
                if (split[0].startsWith("AC_")) {
                    split[0] = split[0].substring(3);
                }

                try {
                    productId = Long.parseLong(split[0]);
                } catch (NumberFormatException e) {
                    // not a numeric id, looked up as a string below
                }
            } else if (host.allowEmptyValue) {
                // An empty default with empty values allowed clears the selection instead of
                // falling back to the first product.
                setCurrentSelectedEnforce(null);
                return;
            }
            // The whole defaultValue, not the stripped part, is passed as the text id, so it is
            // only matched when productId stayed 0.
            Account productRub = getDefault(defaultValue, productId, ownProductId);

            setCurrentSelectedEnforce(productRub);
        }
    }

    public long getAccountId() {
        return selectedProduct == null ? 0 : selectedProduct.persistentId;
    }
}
