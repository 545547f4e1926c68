/*
 * Provides a form control for choosing several accounts, keeping the offered list, restrictions
 * and chosen accounts in an AccountsAndCardsMultipleChooser created in findViews. The one-argument
 * setAccountsInfo sets the offered list, and the interface overload only records restrictions.
 * Tapping the container opens a SelectItemFragment in multiple-choice mode. Its result arrives in
 * onItemsSelected, which goes through the chooser's host to updateData to redraw the control and
 * fire onChangeEvent. Validation here always passes, setDefValue does nothing and isReadOnly
 * always reports false.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.MultipleItemsViewHolder;
import ru.taltavia.faktura.jur.ui.adapter.ProductsSpinnerAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;

/**
 * Форма для выбора счетов.
 */
public class AccountsMultiChoiceControl extends ValidateControl implements View.OnClickListener, SelectItemFragment.Listener, AccountsView {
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
     * Чузер счетов. От него приходят списки счетов. В нем же хранятся выбранные счета.
     */
    public AccountsAndCardsMultipleChooser multipleChooser;

    public MultipleItemsViewHolder multipleItemsViewHolder;

    public AccountsMultiChoiceControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.AccountsMultiChoiceControl, 0, 0);

        array.getString(R.styleable.AccountsMultiChoiceControl_multiChoiceTitle);
        // The TypedArray must be recycled once its attributes have been read.
        array.recycle();

    }

    private Bundle getSelectItemArguments() {
        final Bundle args = new Bundle();
        args.putInt("select_control_id", getId());
        // This flag puts the shared picker into multiple-choice mode, and getAdapter supplies the
        // matching adapter.
        args.putBoolean("multiple_choice_key", true);
        args.putString("attach_listen_key", fieldName);
        return args;
    }

    @Override
    public int getTitle() {
        return R.string.form_select_account;
    }

    @Override
    public boolean isEmptyValueAllowed() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.form_account;
    }

    @Override
    public void setAccountsInfo(ArrayList<Account> accounts,
                                ArrayList<AccountRestriction> restrictions, boolean requestMode) {
        // Only the restrictions are stored here. The one-argument overload clears them, so it has
        // to be called before this one if restrictions should survive.
        multipleChooser.restrictions = restrictions;
    }

    public void setAccountsInfo(ArrayList<Account> accounts) {
        multipleChooser.productsList = accounts;
        multipleChooser.restrictions = null;
    }

    @Override
    public void findViews() {
        multipleChooser = new AccountsAndCardsMultipleChooser(this);

        container = findViewById(R.id.container);
        container.setOnClickListener(this);

        decorativeSpinner = container.findViewById(R.id.decorative_spinner);
        selectAnAccount = container.findViewById(R.id.select_an_account);
        accountView = container.findViewById(R.id.account);
        viewHolder = new ProductsSpinnerAdapter.ViewHolder(accountView, false);
        // This holder shows the "N selected" summary used when two or more accounts are chosen.
        multipleItemsViewHolder = new MultipleItemsViewHolder(findViewById(R.id.multi_items_container));
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        container.setOnClickListener(readOnly ? null : this);
        container.setClickable(!readOnly);//Перехватчик, который проглатывает клик получается,
        // если установлен null
        decorativeSpinner.setVisibility(readOnly ? GONE : VISIBLE);
    }

    @Override
    public void setDefValue(String defValue) {

    }

    @Override
    public View getFocusableView() {
        return container;
    }

    @Override
    public String getDisplayValue() {
        List<Account> accounts = multipleChooser.selectedProducts;
        if (accounts == null || accounts.isEmpty()) return null;
        int selected = accounts.size();
        String result;

        if (selected == 1) {
            result = accounts.get(0).name; // вывод выбранного счета
        } else {
            // For example, with 3 accounts chosen, the plural form for 3 is picked and 3 is also
            // passed as its format argument.
            result = getContext().getResources().getQuantityString(R.plurals.filter_accounts_selected, selected, selected); // кол-во выбранных счетов
        }

        return result;
    }

    @Override
    public String getValue() {
        List<Account> accounts = multipleChooser.selectedProducts;
        // The value is whatever the list's toString produces from the Account objects, not a list
        // of ids.
        return accounts == null || accounts.isEmpty() ? null : accounts.toString();
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Проверка пуст ли выбранный список по счетам
     */
    public boolean isEmpty() {
        return multipleChooser.selectedProducts == null || multipleChooser.selectedProducts.isEmpty();
    }

    /**
     * Метод пересоздания представления по модели.
     */
    public void updateData(List<Account> accounts) {
        if (accounts != null) {
            // A non-null list replaces the selection by reference, while null empties the existing
            // list in place.
            multipleChooser.selectedProducts = accounts;
        } else {
            multipleChooser.selectedProducts.clear();
        }

        // There are three display states: the "select an account" prompt, a single account drawn
        // by viewHolder, or the count summary drawn by multipleItemsViewHolder.
        if (accounts == null || accounts.isEmpty()) {
            selectAnAccount.setVisibility(VISIBLE);
            accountView.setVisibility(GONE);
            decorativeSpinner.setVisibility(VISIBLE);
            multipleItemsViewHolder.hideData();
        } else if (accounts.size() == 1) {
            selectAnAccount.setVisibility(GONE);

            accountView.setVisibility(VISIBLE);
            decorativeSpinner.setVisibility(VISIBLE);

            viewHolder.setData(accounts.get(0), false, false, AppUtils.isAccountRestricted(accounts.get(0), multipleChooser.restrictions));
            // The tag carries the whole chosen list on the shown view.
            viewHolder.itemView.setTag(R.id.tag_req_key, accounts);

            multipleItemsViewHolder.hideData();
        } else {
            selectAnAccount.setVisibility(GONE);

            accountView.setVisibility(VISIBLE);
            decorativeSpinner.setVisibility(VISIBLE);

            multipleItemsViewHolder.setData(R.string.card_account, R.plurals.filter_accounts_selected, accounts.size());
            multipleItemsViewHolder.itemView.setTag(R.id.tag_req_key, accounts);

            // accountView stays visible in the summary state, so the single-account fields inside
            // it are hidden instead.
            ProductsSpinnerAdapter.ViewHolder vh = viewHolder;
            vh.itemView.setSelected(false);
            vh.name.setVisibility(GONE);
            vh.number.setVisibility(GONE);
            vh.current.setVisibility(GONE);
            vh.restriction.setVisibility(GONE);
        }
        // Listeners hear about the change after every redraw, including one that clears the
        // selection.
        onChangeEvent();
    }

    /**
     * Метод для выбора value
     */
    @Override
    public void onItemsSelected(List list) {
        multipleChooser.selectedProducts = list;
        // The list is stored first, and updateData then stores it again while redrawing.
        multipleChooser.host.updateData(list);
    }

    @Override
    public void onItemSelected(Object object) {
        onItemSelected();
    }

    public void onItemSelected() {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.container) {
            // productsList must already be set through the one-argument setAccountsInfo, because
            // it is dereferenced without a null check.
            if (!multipleChooser.productsList.isEmpty()) {
                final SelectItemFragment selectFragment = new SelectItemFragment();
                selectFragment.setArguments(getSelectItemArguments());

                final BaseActivity activity = (BaseActivity) fragment.getActivity();
                if (activity != null) {
                    activity.addToBackStack(selectFragment, null);
                }
            }
        }
    }

    public List<Account> getAccounts() {
        return multipleChooser.selectedProducts;
    }

    @Override
    public SelectItemFragment.AdapterWithSelectedItems getAdapter(SelectItemFragment fragment) {
        // The whole chosen list is passed so that the picker can pre-mark each selected account.
        return new ProductsSpinnerAdapter<>(multipleChooser.productsList, multipleChooser.selectedProducts, fragment, R.string.operation_all_accounts, true, multipleChooser.restrictions);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Bundle bundle = new Bundle();
        bundle.putInt("id", getId());
        if (fragment != null)
            fragment.getParentFragmentManager().setFragmentResult("controlAttached", bundle);
    }
}
