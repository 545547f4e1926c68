/*
 * Provides a form control for choosing a single account, keeping its list, filters, default and
 * current choice in an AccountsAndCardsChooser created in findViews. setAccountsInfo builds the
 * chooser's list, and setDefValue stores the default. Whichever of the two arrives second makes
 * the chooser pick the current account. Tapping the container opens a SelectItemFragment that
 * takes its adapter from getAdapter and reports the pick through onItemSelected. Two controls
 * linked by setRelatedControl are kept from holding the same account, swapping choices with an
 * animation when they can, and getValue's persistentId string feeds createFieldToServer.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Persistent;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.ProductsSpinnerAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;

/**
 * Форма для выбора счета.
 */
public class AccountsControl extends ValidateControl implements View.OnClickListener, SelectItemFragment.Listener, AccountsView {
    /**
     * Контейнер для ViewGroup с данными о выбранном счете.
     */
    public View container;

    /**
     * Декоративный спиннер.
     */
    public View decorativeSpinner;

    /**
     * Надпись "выберите счет" (отображается пока не выбран счет).
     */
    public View selectAnAccount;

    /**
     * ViewGroup с данными о выбранном счете (отображается когда счет выбран).
     */
    public View accountView;

    /**
     * Контейнер для информации об аккаунте.
     */
    public ProductsSpinnerAdapter.ViewHolder viewHolder;

    /**
     * Заголовок поля.
     */
    public TextView fieldTitle;

    /**
     * Чузер счетов. От него приходят списки счетов. В нем же хранится выбранный счет.
     */
    public AccountsAndCardsChooser chooser;

    /**
     * Показывать ли в выборе вариант "нет счета".
     */
    public boolean allowEmptyValue;
    /**
     * Taken from the field in setField and reused as the picker's listen key, as the
     * FreeDocFormFragment label and inside the fragment result key sent from onAttachedToWindow.
     */
    public String fieldName;

    public AccountsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountsControl(Context context) {
        super(context, null, 0);
    }

    public int updating = 1;

    @Override
    public int getTitle() {
        return R.string.form_select_account;
    }

    @Override
    public boolean isEmptyValueAllowed() {
        return allowEmptyValue;
    }

    @Override
    public int getLayout() {
        return R.layout.form_account;
    }

    public boolean isWriteOff;

    public void setWriteOff(boolean writeOff) {
        isWriteOff = writeOff;
    }

    /**
     * Uses one of two filters. With a chooser type, the type's filter flags are used; without one,
     * the account ids from the field are used.
     */
    @Override
    public void setAccountsInfo(ArrayList<Account> accounts,
                                ArrayList<AccountRestriction> restrictions, boolean requestMode)
            throws NoPayAccountsException {
        chooser.restrictions = restrictions;
        AccountComboboxType type = chooser.type;
        ArrayList<Account> filtered;
        if (type != null) {
            // Nulls, closed accounts and accounts with persistentId -1 are always dropped. "r" in
            // the filter keeps only Currency.isRu currencies, and "o" keeps only user-managed
            // accounts. For example, filter "ro" with an open RUB, an open USD and a closed RUB
            // account keeps only the open RUB one.
            if (type.filter != null && accounts != null && !accounts.isEmpty()) {
                boolean onlyRu = type.filter.contains("r");
                boolean onlyUserManaged = type.filter.contains("o");
                filtered = new ArrayList<>(accounts.size());
                for (Account account : accounts) {
                    if (account != null && !account.isClose() && account.persistentId != -1L
                            && (!onlyRu || Currency.isRu(account.getCurrencyCode()))
                            && (!onlyUserManaged || account.userManagedAccount)) {
                        filtered.add(account);
                    }
                }
            } else {
                filtered = null;
            }
            // No filter or no input gives an empty list rather than null, so the isEmpty check and
            // the add(0, null) below can run on it.
            if (filtered == null) {
                filtered = new ArrayList<>(5);
            }
        } else {
            filtered = AppUtils.getProductsByIds(accounts, chooser.ids);
        }
        // This throws before productsList is replaced, so the chooser keeps its previous list.
        if (requestMode && filtered.isEmpty()) {
            throw new NoPayAccountsException(FakturaApp.getContext().getString(R.string.no_payment_accounts));
        }
        chooser.productsList = filtered;
        if (chooser.host.allowEmptyValue) {
            // The null at index 0 is the "no account" entry. getProductsCount leaves it out of the
            // count, and picking it yields a null selection.
            filtered.add(0, null);
        }
        // выбор текущего счета делается, когда загружены и список, и значение по умолчанию
        if (chooser.oneHalfLoaded) {
            chooser.chooseCurrentSelected();
        } else {
            chooser.oneHalfLoaded = true;
        }
    }

    public void setChooserType(AccountComboboxType type) {
        chooser.type = type;
    }

    @Override
    public void findViews() {
        // The chooser must exist before setField, setDefValue or setAccountsInfo run, because each
        // of them dereferences it.
        chooser = new AccountsAndCardsChooser(this);

        container = findViewById(R.id.container);
        container.setOnClickListener(this);

        decorativeSpinner = container.findViewById(R.id.decorative_spinner);
        selectAnAccount = container.findViewById(R.id.select_an_account);
        accountView = container.findViewById(R.id.account);
        fieldTitle = container.findViewById(R.id.field_name);
        viewHolder = new ProductsSpinnerAdapter.ViewHolder(accountView, false);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Read-only state is kept only as the presence of the click listener, and isReadOnly reads
        // it back from there.
        container.setOnClickListener(readOnly ? null : this);
        container.setClickable(!readOnly);//Перехватчик, который проглатывает клик получается,
        // если установлен null
        decorativeSpinner.setVisibility(readOnly ? GONE : VISIBLE);
        // divider comes from the superclass and may be absent, hence the null check.
        if (divider != null) divider.setVisibility(readOnly ? GONE : VISIBLE);
    }

    @Override
    public void setDefValue(String value) {
        defValue = value;
        // The same latch as in setAccountsInfo applies here: the later of the two calls triggers
        // selection of the current account.
        chooser.defaultValue = value;
        if (chooser.oneHalfLoaded) {
            chooser.chooseCurrentSelected();
        } else {
            chooser.oneHalfLoaded = true;
        }
    }

    @Override
    public void setField(Field field) {
        fieldName = field.name;
        // field.values become the id list that setAccountsInfo uses when no chooser type is set.
        chooser.ids = field.values;

        super.setField(field);
    }

    @Override
    public void setFragment(BaseFragment fragment) {
        super.setFragment(fragment);

        if (fragment instanceof FreeDocFormFragment) {
            // This relies on select_an_account being a TextView. fieldName is only set by
            // setField, so setField has to come first for the label to show.
            TextView comment = (TextView) selectAnAccount;
            comment.setText(fieldName);
        }
    }

    @Override
    public void hideError(boolean force) {
        super.hideError(force);
        if (divider != null) {
            divider.setBackgroundResource(R.drawable.selectable_divider_bg);
            // Restores the normal divider background and doubles its drawn height.
            divider.setScaleY(2f);
        }
    }

    @Override
    public View getFocusableView() {
        return container;
    }

    @Override
    public String getDisplayValue() {
        final Account account = chooser.selectedProduct;
        // Returns null both when nothing is chosen and when the "no account" entry is chosen.
        return account != null ? account.name : null;
    }

    @Override
    public String getValue() {
        final Persistent product = chooser.selectedProduct;
        // Returns the id as a decimal string, e.g. persistentId 12345 gives "12345".
        return product == null ? null : String.valueOf(product.persistentId);
    }

    @Override
    public boolean isReadOnly() {
        return !container.hasOnClickListeners();
    }

    public AccountComboboxType getType() {
        return chooser.type;
    }

    @Override
    public boolean validate() {
        return validateOnlyAccount();
    }

    /**
     * Валидация счета.
     *
     * @return true, валидация пройдена, false неверный счет
     */
    public final boolean validateOnlyAccount() {
        // Only REQUIRED validators are checked, and only when checkValidators returns true. The
        // first one that finds no selected account shows its message and fails; in every other
        // case the error is hidden and the check passes.
        if (checkValidators()) {
            for (Validator validator : validators) {
                if (validator.type == Validator.ValidatorType.REQUIRED) {
                    boolean noAccountSelected = (chooser.selectedProduct == null);
                    if (noAccountSelected) {
                        showError(Validator
                                .getRequiredMessage(validator.message, getContext()));
                        return false;
                    }
                }
            }
        }
        hideError(false);
        return true;
    }

    @Override
    public void onItemsSelected(List selectedAccounts) {

    }

    private Bundle getSelectItemArguments() {
        final Bundle args = new Bundle();
        // The view id lets the picker find this control again. The same fieldName also appears in
        // the result key published by onAttachedToWindow.
        args.putInt("select_control_id", getId());
        args.putString("attach_listen_key", fieldName);
        return args;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.container) {
            // The picker does not open for a null or empty list. When empty values are allowed,
            // the list holds at least the null entry, so the picker still opens.
            final boolean isProductListEmpty =
                    chooser.productsList == null || chooser.productsList.isEmpty();
            if (!isProductListEmpty) {
                final SelectItemFragment selectFragment = new SelectItemFragment();
                selectFragment.setArguments(getSelectItemArguments());
                final BaseActivity activity = (BaseActivity) fragment.getActivity();
                if (activity != null) {
                    activity.addToBackStack(selectFragment, null);
                }
            }
        }
    }

    public Account getAccount() {
        return chooser.selectedProduct;
    }

    public Product getPayProduct() {
        return chooser.selectedProduct;
    }

    public interface OnAccountChangedListener {
        void onAccountChanged(Account account);
    }

    @Override
    public SelectItemFragment.AdapterWithSelectedItems getAdapter(
            SelectItemFragment fragment) {
        // The adapter is built from the chooser's current list, selection and restrictions at the
        // moment the picker asks for it.
        return new ProductsSpinnerAdapter<>(chooser.productsList, chooser.selectedProduct,
                fragment, R.string.operation_all_accounts, chooser.restrictions);
    }

    @Override
    public void onItemSelected(Object item) {
        // This may be null when the "no account" entry was picked.
        Account selectedByUser = (Account) item;

        // A conflict exists only when a related control is linked and the user picked the account
        // that control currently holds.
        boolean notOtherProduct = relatedControl == null || selectedByUser == null ||
                selectedByUser.persistentId != relatedControl.getAccountId();

        if (notOtherProduct) {
            chooser.setCurrentSelectedEnforce(selectedByUser);
        } else {
            AccountsAndCardsChooser relatedChooser = relatedControl.chooser;
            Account current = chooser.selectedProduct;//если первая форма не выбрана,
            // можно менять местами как угодно
            if (current == null) {
                relatedChooser.setCurrentSelectedEnforce(null);
                chooser.setCurrentSelectedEnforce(selectedByUser);
            } else {
                long acc1Id = relatedChooser.getAccountId();
                long acc2Id = current.persistentId;
                // def is the account the related control would fall back to, computed from its
                // default and the two ids involved.
                Account def = relatedChooser.getDefault(relatedChooser.defaultValue,
                        acc2Id, acc1Id);
                boolean notTwoProducts = relatedControl.getProductsCount() != 2;
                boolean canSwap = def != null && def.persistentId == current.persistentId
                        && relatedChooser.getAccountId() == selectedByUser.persistentId;// второй аккаунт изменили на текущий первый
                // A swap is animated only when the related control has exactly two products, def
                // equals this control's current account and the related control holds the picked
                // one. For example, with accounts A and B, this control on A and the related one
                // on B, picking B here moves the related control to A. Otherwise the related
                // control gets def, or null when it does not have exactly two products.
                if (notTwoProducts || !canSwap) {
                    relatedChooser.setCurrentSelectedEnforce(notTwoProducts ? null : def);
                    chooser.setCurrentSelectedEnforce(selectedByUser);
                } else {
                    relatedControl.setSelectedWithAnimation(def);
                    setSelectedWithAnimation(selectedByUser);
                }
            }
        }
    }

    /**
     * Needs relatedControl to be set, since the slide distance is the gap between the two
     * controls' bottom edges. The selection is applied only when the animation ends, and the
     * offset is then reset to 0.
     */
    public void setSelectedWithAnimation(final Account account) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0,
                relatedControl.getBottom() - getBottom());
        animator.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                chooser.setCurrentSelectedEnforce(account);
                setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    public Currency getCurrency() {
        Account account = chooser.selectedProduct;
        return account == null ? null : account.currency;
    }

    public String getCurrencyCode() {
        Currency currency = getCurrency();
        return currency == null ? null : currency.code;
    }

    public void setAllowEmptyValue(boolean allowEmptyValue) {
        this.allowEmptyValue = allowEmptyValue;
    }

    /**
     * Excludes the leading null "no account" entry. For example, [null, A, B] gives 2 and [A, B]
     * also gives 2.
     */
    public int getProductsCount() {
        if (chooser.productsList == null || chooser.productsList.isEmpty()) {
            return 0;
        } else {
            //важен чок на null
            return chooser.productsList.get(0) == null
                    ? chooser.productsList.size() - 1 : chooser.productsList.size();
        }
    }

    public AccountsControl relatedControl;

    /**
     * Links both controls to each other. If both already hold the same product object (compared by
     * reference), the related control's default is cleared through setDefValue(null), which also
     * goes through the selection latch.
     */
    public void setRelatedControl(AccountsControl relatedControl) {
        this.relatedControl = relatedControl;
        relatedControl.relatedControl = this;
        Product product1 = getPayProduct();
        Product product2 = relatedControl.getPayProduct();
        if (product1 != null && product1 == product2) {
            relatedControl.setDefValue(null);
        }
    }

    public long getAccountId() {
        return chooser.getAccountId();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", getId());
        // Nothing is published before a fragment is set. The key includes fieldName, so each
        // account field in one form gets its own result key.
        if (fragment != null)
            fragment.getParentFragmentManager().setFragmentResult("controlAttached" + fieldName, bundle);
    }

    public void addToAccountsRequestHelper(Fragment fragment) throws NoPayAccountsException {
        // Registers only with fragments that act as an AccountsRequestHelper.Host; any other
        // fragment is ignored.
        if (fragment instanceof AccountsRequestHelper.Host) {
            ((AccountsRequestHelper.Host) fragment).getAccountsRequestHelper().addView(this);
        }
    }

    /**
     * Создание поля запроса на сервер для выбора счета.
     */
    @Override
    public FieldToServer createFieldToServer() {
        final String key = getReqKey();
        final String value = getValue();
        // No field is sent when there is no key or no selected account.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            return new FieldToServer(key, value, Field.Type.ACCOUNT_SELECT.name());
        }
        return null;
    }
}
