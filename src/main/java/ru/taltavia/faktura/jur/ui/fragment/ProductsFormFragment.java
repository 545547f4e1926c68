/*
 * Form base for product payments that must load deposit, loan and corporate card lists before the
 * form is built, depending on which select fields the form holds. Accounts are checked through
 * AccountsRequestHelper. Both onAccountsLoaded and each ProductsListener reply call createForm
 * again, so the form is built only once the accounts result is 0 and every needed list is present.
 * Loaded lists are kept in saved state so recreation skips those requests, and the chosen account
 * decides the submit button's action.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetDepositsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetLoansRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountSettings;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.model.forms.AccountsControl;
import ru.taltavia.faktura.jur.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.jur.model.forms.Field;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.network.request.Request;

/**
 * базовый класс для продуктовых платежей
 */
public abstract class ProductsFormFragment extends FormFragment
        implements AccountsRequestHelper.Host, AccountsControl.OnAccountChangedListener {

    /**
     * доступные вклады
     */
    public ArrayList<Product> deposits;
    /**
     * доступные кредиты
     */
    public ArrayList<Product> loans;
    /**
     * доступные карты
     */
    public ArrayList<Product> cards;

    /**
     * Recomputed from the form's fields on each createForm call; a true flag means the matching
     * list must be non-null before building.
     */
    public boolean depositsRequired,
            loansRequired,
            cardsRequired;

    public AccountsRequestHelper accountsHelper;

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lists are restored before the helper and the form are created, so createForm can find
        // them already loaded.
        if (savedInstanceState != null) {
            deposits = savedInstanceState.getParcelableArrayList("json/deposit/getList");
            loans = savedInstanceState.getParcelableArrayList("json/loan/getList");
            cards = savedInstanceState.getParcelableArrayList("json/card/list");
        }
        accountsHelper = new AccountsRequestHelper(this, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the view is created; its result arrives in onAccountsLoaded.
        accountsHelper.checkAccounts();
        return view;
    }

    @Override
    public boolean createForm() {
        if (form != null) {
            // Flags are reset first, so a field missing from a changed form no longer demands its
            // list.
            depositsRequired = false;
            loansRequired = false;
            cardsRequired = false;
            ArrayList<Field> fields = form != null ? form.fields : null;
            if (fields != null) {
                for (Field field : fields) {
                    if (Field.Type.DEPOSIT_SELECT.equals(field.type)) {
                        depositsRequired = true;
                    } else if (Field.Type.LOAN_SELECT.equals(field.type)) {
                        loansRequired = true;
                    } else if (Field.Type.CARD_SELECT.equals(field.type)) {
                        cardsRequired = true;
                    }
                }
            }
            // Example: take a form with DEPOSIT_SELECT and CARD_SELECT, deposits restored and
            // cards null. It fails this check, sends both requests below and returns false.
            if (isProductsLoaded()) {
                // Building also waits for an accounts result code of 0. Otherwise false is
                // returned, and onAccountsLoaded calls createForm again on success.
                if (form != null && accountsHelper.accountsLoadedResult == 0 && super.createForm()) {
                    FormLayout formLayout = this.formLayout;
                    Currency currency = formLayout.getCurrency();
                    if (currency != null) {
                        // передаем валюту формы всем дочерним элементам, которые от нее зависят
                        for (int i = formLayout.getChildCount() - 1; i >= 0; i--) {
                            // Children are visited from last to first.
                            View child = formLayout.getChildAt(i);
                            if (child instanceof Currency.Host) {
                                ((Currency.Host) child).setCurrency(currency);
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
            // A request is sent for every required kind, including a kind already loaded, and each
            // reply goes to its own ProductsListener.
            if (depositsRequired) {
                Request request = new GetDepositsRequest();
                request.listener = new ProductsListener(this);
                sendRequest(request);
            }
            if (loansRequired) {
                Request request = new GetLoansRequest();
                request.listener = new ProductsListener(this);
                sendRequest(request);
            }
            if (cardsRequired) {
                Request request = new GetCorpCardsRequest(false);
                request.listener = new ProductsListener(this);
                sendRequest(request);
            }
        }
        // False while products are loading or when there is no form.
        return false;
    }

    @Override
    public void onAccountsLoaded(int errCode) {
        // Code 0 means the accounts loaded; any other code replaces the content with the empty
        // state for that code.
        if (errCode == 0) {
            createForm();
        } else {
            viewState.setEmptyShow(errCode);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (accountsHelper != null) {
            accountsHelper.saveState(outState);
        }
        // Null lists are not saved, so after recreation they read back as null and are requested
        // again.
        if (deposits != null) {
            outState.putParcelableArrayList("json/deposit/getList", deposits);
        }
        if (loans != null) {
            outState.putParcelableArrayList("json/loan/getList", loans);
        }
        if (cards != null) {
            outState.putParcelableArrayList("json/card/list", cards);
        }
    }

    @Override
    public void onAccountChanged(Account account) {
        // Forwarding wins over signing; no account, no settings or neither permission leaves
        // Action.NONE.
        Action action = Action.NONE;
        if (account != null) {
            AccountSettings accSet = account.settings;
            if (accSet != null) {
                if (accSet.forwardingAllowed) {
                    action = Action.SEND;
                } else if (accSet.signingAllowed) {
                    action = Action.SIGN;
                }
            }
        }
        setButtonAction(action);
    }

    /**
     * An empty list counts as loaded. Only null blocks a required kind, and kinds that are not
     * required are ignored.
     */
    public final boolean isProductsLoaded() {
        return (!depositsRequired || deposits != null)
                && (!loansRequired || loans != null)
                && (!cardsRequired || cards != null);
    }

    public static class ProductsListener extends InsteadOfContentRequestListener<ProductsFormFragment> {

        public ProductsListener(ProductsFormFragment fragment) {
            // No swipe layout is passed to the base listener.
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Only keys present in the reply are copied, so one listener class serves the deposit,
            // loan and card requests.
            if (bundle.containsKey("json/deposit/getList")) {
                fragment.deposits = bundle.getParcelableArrayList("json/deposit/getList");
            }
            if (bundle.containsKey("json/loan/getList")) {
                fragment.loans = bundle.getParcelableArrayList("json/loan/getList");
            }
            if (bundle.containsKey("json/card/list")) {
                fragment.cards = bundle.getParcelableArrayList("json/card/list");
            }
            if (fragment.isProductsLoaded()) {
                // Builds through createForm, so the accounts check and currency pass run on this
                // path too.
                fragment.createForm();
            }
        }
    }

    /**
     * строит форму базовой реализацией, когда все продукты загружены
     */
    private boolean createBaseForm() {
        return super.createForm();
    }
}
