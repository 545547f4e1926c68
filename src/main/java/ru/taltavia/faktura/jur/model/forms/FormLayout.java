/*
 * Builds an Android form as a vertical stack of controls from a Form description and reads the
 * entered values back. createForm clears the previous controls, saving each container's state by
 * request key, then createFieldControl turns each Field into a title view or a ValidateControl
 * that setupControl appends. Container fields recurse, so their children are appended right after
 * them. In transfer forms the account selectors are linked and checked for a usable pair before
 * each control gets onFormCreated. Later lookups find controls by their request-key tag, and
 * getFields collects the values to send to the server.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Persistent;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.FormFragment;
import ru.taltavia.faktura.jur.ui.fragment.TransferFragment;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FormLayout extends LinearLayout implements FormParameters {
    /**
     * Request key of the control that setupControl focuses, with the keyboard shown, when such a
     * control is added.
     */
    public String focusedKey;
    /**
     * First account selector added in a transfer form; it is marked as the write-off side, and
     * each later selector is set as its related control.
     */
    public AccountsControl firstControl;
    /**
     * Last view appended by createFieldControl or setupControl; it is null before anything is
     * placed and right after a container, which gives the next title the edge-margin padding.
     */
    public View lastView;
    /**
     * Request key of the first account selector in a transfer form, read by getCurrency; clearForm
     * resets it.
     */
    public String payReqKey;
    /**
     * Saved container states keyed by request key: clearForm fills it and the container case reads
     * it back for a container with the same key.
     */
    public Bundle containerStates = new Bundle();
    public boolean isUpdating;
    /**
     * Number of account selectors created in the current transfer form; createForm runs its pair
     * check only when this is exactly two.
     */
    public int accountsCount;
    /**
     * Children before this index survive clearForm; with the default 0 every child is removed.
     */
    public int validateFormPosition;

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdating(boolean updating) {
        isUpdating = updating;
    }

    /**
     * Rebuilds the layout from the form. A null form, a null field list or an empty field list
     * leaves the layout cleared. Fields that are null or have no type are skipped. Throws
     * NoPayAccountsException when a transfer form has two account selectors that cannot form a
     * transfer pair.
     */
    public void createForm(Form form, FormFragment fragment) throws NoPayAccountsException {
        clearForm();
        if (form == null || form.fields == null || form.fields.isEmpty()) {
            return;
        }
        isUpdating = true;
        firstControl = null;
        boolean isTransfer = fragment instanceof TransferFragment;
        // Counted anew for each form; createFieldControl increments it only in transfer forms.
        accountsCount = 0;
        for (Field field : form.fields) {
            if (field != null && field.type != null) {
                createFieldControl(field, fragment);
            }
        }
        // firstControl is non-null here because the first counted selector sets it. The pair fails
        // when either product list is missing or empty, or when each side has exactly one product
        // and both have the same id. With two or more products on either side, it passes.
        if (isTransfer && accountsCount == 2) {
            AccountsAndCardsChooser chooser = firstControl.chooser;
            ArrayList<Account> relatedProductList = null;
            AccountsControl relatedControl = chooser.host.relatedControl;
            if (relatedControl != null) {
                relatedProductList = relatedControl.chooser.productsList;
            }
            boolean noAccounts;
            if (relatedProductList == null || chooser.productsList == null) {
                noAccounts = true;
            } else {
                int size = chooser.productsList.size();
                int relatedSize = relatedProductList.size();
                if (size == 0 || relatedSize == 0) {
                    noAccounts = true;
                } else if (size <= 1 && relatedSize <= 1) {
                    // a single account on each side is useless for a transfer when it is the same one
                    Persistent product = chooser.productsList.get(0);
                    Persistent relatedProduct = relatedProductList.get(0);
                    noAccounts = product == null || relatedProduct == null || product.id == relatedProduct.id;
                } else {
                    noAccounts = false;
                }
            }
            if (noAccounts) {
                throw new NoPayAccountsException(getContext().getString(R.string.no_transfer_accounts));
            }
        }
        // Runs only after all controls exist. Each control's ignoreChangeEvent flag is raised just
        // for its onFormCreated call and lowered right after, so the flag stays off for later
        // edits.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ValidateControl) {
                ValidateControl control = (ValidateControl) child;
                control.ignoreChangeEvent = true;
                control.onFormCreated();
                control.ignoreChangeEvent = false;
            }
        }
    }

    /**
     * Removes children from the end back to validateFormPosition; going backwards keeps the
     * remaining indices valid during removal. Each removed container's state is saved under its
     * request key first, and a later container with the same key overwrites the earlier entry.
     */
    public void clearForm() {
        isUpdating = true;
        for (int i = getChildCount() - 1; i >= validateFormPosition; i--) {
            View child = getChildAt(i);
            if (child instanceof ContainerControl) {
                ContainerControl containerControl = (ContainerControl) child;
                containerStates.putParcelable(containerControl.getReqKey(), containerControl.onSaveInstanceState());
            }
            removeViewAt(i);
        }
        payReqKey = null;
        isUpdating = false;
    }

    /**
     * Builds the view for one field and appends it to this layout. Returns the control, or null
     * for a title, which lets the container case leave titles out when it gathers its children.
     */
    public final ValidateControl createFieldControl(Field field, FormFragment fragment) throws NoPayAccountsException {
        boolean isTransfer = fragment instanceof TransferFragment;

        ValidateControl control = null;
        switch (field.type) {
            case LABEL:
                View titleView = inflate(getContext(), R.layout.form_title, null);
                // The title's own top padding is reduced by field_bottom_padding when a view came
                // before it, or by edge_margin when lastView is null.
                int topPadding;
                if (lastView != null) {
                    topPadding = Metrics.getDimensionPixelSize(R.dimen.field_bottom_padding);
                } else {
                    topPadding = Metrics.getDimensionPixelSize(R.dimen.edge_margin);
                }
                titleView.setPadding(titleView.getPaddingLeft(),
                                     titleView.getPaddingTop() - topPadding,
                                     titleView.getPaddingRight(),
                                     titleView.getPaddingBottom());

                TextView titleName = titleView.findViewById(R.id.title);
                titleName.setText(field.name);
                // These tags let setFieldVisibilityAction show or hide the title by its request
                // key or group key.
                titleView.setTag(R.id.tag_req_key, field.requestKey);
                titleView.setTag(R.id.tag_req_group_key, field.requestGroupKey);
                titleView.setId(View.generateViewId());

                LinearLayout.LayoutParams params = generateDefaultLayoutParams();
                params.leftMargin = Metrics.EDGE_MARGIN;
                params.rightMargin = Metrics.EDGE_MARGIN;
                addView(titleView, params);

                lastView = titleView;
                return null;
            // Any type without its own case lands here as a text field, wherever that case sits
            // in the switch. InnFieldControl is used only when the bank enables client evaluation
            // and the key is payeeInn, ignoring case.
            default:
                Bank currentBank = BanksHelper.getCurrentBank();
                boolean evaluationAvailable = currentBank != null && currentBank.settings != null
                        && currentBank.settings.showClientEvaluation;
                if (evaluationAvailable &&
                    "payeeInn".equalsIgnoreCase(field.requestKey)
                ) {
                    control = setupControl(new InnFieldControl(getContext()), field, fragment);
                } else {
                    if (field.readOnly) {
                        control = setupControl(new TextControl(getContext()), field, fragment);
                    } else {
                        control = setupControl(new TextboxControl(getContext(), null), field, fragment);
                    }
                }
                break;
            case SUM:
                TransferTextboxControl transferTextbox = new TransferTextboxControl(getContext());
                control = setupControl(transferTextbox, field, fragment);
                break;
            case DATE:
                control = setupControl(new PeriodControl(getContext(), null), field, fragment);
                break;
            case ACCOUNT_SELECT:
                AccountsControl accountsControl = new AccountsControl(getContext());
                // In a transfer form the first selector becomes the write-off side and supplies
                // payReqKey. Each later selector is set as the first one's related control, and
                // every selector is counted for the pair check in createForm.
                if (isTransfer) {
                    accountsCount++;
                    if (firstControl == null) {
                        payReqKey = field.requestKey;
                        firstControl = accountsControl;
                        firstControl.setWriteOff(true);
                    } else {
                        firstControl.setRelatedControl(accountsControl);
                    }
                }
                // The control is added to the layout first and only then registered with the
                // fragment's account request helper.
                control = setupControl(accountsControl, field, fragment);
                ((AccountsControl) control).addToAccountsRequestHelper(fragment);
                break;
            case COMBOBOX:
            case COMBOBOX_WITH_PICTURE:
                control = setupControl(new ComboboxControl(getContext(), null), field, fragment);
                break;
            case RADIOBUTTON:
                control = setupControl(new RadiobuttonControl(getContext()), field, fragment);
                break;
            case CHECKBOX:
                control = setupControl(new CheckboxControl(getContext()), field, fragment);
                break;
            case SEARCH_FIELD:
                control = setupControl(new SearchItemControl(getContext()), field, fragment);
                break;
            case AGREEMENT:
                control = setupControl(new AgreementControl(getContext()), field, fragment);
                break;
            case DEPOSIT_SELECT:
            case LOAN_SELECT:
            case CARD_SELECT:
                control = setupControl(new ProductsControl(getContext()), field, fragment);
                break;
            case CONTAINER:
                // The container is appended before its children. The recursive calls append each
                // child directly into this layout after it, so the children are also siblings of
                // the container.
                ContainerControl containerControl = new ContainerControl(getContext());
                control = setupControl(containerControl, field, fragment);
                if (field.fields != null) {
                    // children and childNames stay aligned by index because both are filled only
                    // for non-null results. Titles return null and are left out, so children can
                    // be shorter than field.fields.
                    List<ValidateControl> children = new ArrayList<>(field.fields.size());
                    List<String> childNames = new ArrayList<>(field.fields.size());
                    for (Field child : field.fields) {
                        ValidateControl childControl = createFieldControl(child, fragment);
                        if (childControl != null) {
                            children.add(childControl);
                            childNames.add(child.name);
                        }
                    }
                    // The state saved by clearForm is restored only after the children exist.
                    containerControl.onRestoreInstanceState(containerStates.getParcelable(containerControl.getReqKey()));
                    // This always equals children.size(), since children never outgrows
                    // field.fields. For example, three fields including one title give two
                    // children and two collapsed-value rows.
                    int size = Math.min(children.size(), field.fields.size());
                    for (int i = 0; i < size; i++) {
                        containerControl.controls.add(children.get(i));
                        TextView collapsedValue = (TextView) inflate(containerControl.getContext(), R.layout.form_collapsed_value, null);
                        // Each collapsed row is tagged with its child's name.
                        collapsedValue.setTag(R.id.tag_position, childNames.get(i));
                        containerControl.collapsedGroup.addView(collapsedValue);
                    }
                    if (!children.isEmpty()) {
                        // When the last child leaves the window, the container refreshes its
                        // views.
                        children.get(children.size() - 1).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                containerControl.updateViews();
                            }
                        });
                    }
                    containerControl.updateViews();
                    // A 10 dp strip in header_bg with a 12 dp top margin closes the container; it
                    // is added only when the container has a field list.
                    View space = new View(getContext());
                    space.setBackgroundResource(R.color.header_bg);
                    space.setId(View.generateViewId());
                    LayoutParams spaceParams;
                    spaceParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        Metrics.dpToPx(10));
                    spaceParams.topMargin = Metrics.dpToPx(12);
                    addView(space, spaceParams);
                }
                // Cleared so that a title following the container gets the first-view padding.
                lastView = null;
                break;
            case NON_EDITABLE_ZONE_TEXT:
                // lastView is still the view placed before this control, because setupControl
                // updates it only afterwards.
                control = setupControl(new NonEditableZoneTextControl(getContext(), lastView), field, fragment);
                break;
            case BUTTON:
                control = setupControl(new ButtonControl(getContext()), field, fragment);
                break;
            case MASKED_TEXT:
                control = setupControl(new MaskControl(getContext()), field, fragment);
                break;
        }
        return control;
    }
    /**
     * Binds the field and fragment, gives the control a fresh view id and appends it with edge
     * margins. If its request key equals focusedKey, it takes focus with the keyboard shown. The
     * control is recorded as lastView.
     */
    public final ValidateControl setupControl(ValidateControl control, Field field, FormFragment fragment) {
        control.setField(field);
        control.setFragment(fragment);
        control.setId(View.generateViewId());
        LinearLayout.LayoutParams params = generateDefaultLayoutParams();
        params.leftMargin = Metrics.EDGE_MARGIN;
        params.rightMargin = Metrics.EDGE_MARGIN;
        addView(control, params);
        if (focusedKey != null && focusedKey.equals(control.getReqKey())) {
            UiUtils.requestFocusAndShowKeyboard(control.getFocusableView());
        }
        lastView = control;
        return control;
    }

    /**
     * Scans children from last to first by their tag_req_key tag, so when keys are duplicated the
     * later child wins. A null or empty key returns null at once. A match is cast to
     * ValidateControl.
     */
    public ValidateControl getControl(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (key.equals(child.getTag(R.id.tag_req_key))) {
                return (ValidateControl) child;
            }
        }
        return null;
    }

    @Override
    public List<FieldToServer> getFields() {
        List<FieldToServer> resultList = new ArrayList<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || !(child instanceof ValidateControl)) {
                continue;
            }
            // Container children are also children of this layout, so when visible they are
            // reached by this loop on their own. A container adds its children's fields only while
            // it is collapsed, and never a field of its own.
            if (child instanceof ContainerControl) {
                ContainerControl containerControl = (ContainerControl) child;
                List<FieldToServer> childList = new ArrayList<>();
                if (containerControl.isCollapsed) {
                    for (ValidateControl control : containerControl.controls) {
                        FieldToServer field = control.createFieldToServer();
                        if (field != null) {
                            childList.add(field);
                        }
                    }
                }
                resultList.addAll(childList);
            } else {
                FieldToServer field = ((ValidateControl) child).createFieldToServer();
                if (field != null) {
                    resultList.add(field);
                }
            }
        }
        return resultList;
    }

    /**
     * Uses the first transfer account selector. With no payReqKey, getControl returns null and so
     * does this method.
     */
    public Currency getCurrency() {
        AccountsControl control = (AccountsControl) getControl(payReqKey);
        return control != null ? control.getCurrency() : null;
    }

    /**
     * Takes the payee from the first of these controls that exists. A payee control gives its
     * value. A payeeId control gives the part of its JSON select item's name before the first line
     * break. An accountTo selector gives the account's name with number. JSON that fails to parse
     * falls through to accountTo.
     */
    public String getPayeeValue() {
        ValidateControl control = getControl("payee");
        if (control != null) {
            return control.getValue();
        }
        control = getControl("payeeId");
        if (control != null) {
            String jsonSelectItem = control.getFakeServerValue();
            SelectItem selectItem;
            try {
                selectItem = new Gson().fromJson(jsonSelectItem, SelectItem.class);
            } catch (JsonSyntaxException e) {
                selectItem = null;
            }
            if (selectItem != null) {
                return selectItem.name.split("\n")[0];
            }
        }
        control = getControl("accountTo");
        if (control instanceof AccountsControl) {
            Account account = ((AccountsControl) control).getAccount();
            return account != null ? account.getNameWithNumber() : null;
        }
        return null;
    }

    /**
     * Prefers payerAccountId over accountFrom; returns null when neither control exists.
     */
    public Account getPayerAccount() {
        AccountsControl control = (AccountsControl) getControl("payerAccountId");
        if (control != null) {
            return control.getAccount();
        }
        control = (AccountsControl) getControl("accountFrom");
        if (control != null) {
            return control.getAccount();
        }
        return null;
    }

    /**
     * A null action changes nothing. Any child matching either the request key or the group key is
     * made visible or gone. Titles are included because they carry the same tags.
     */
    public void setFieldVisibilityAction(SelectAction action) {
        for (int i = getChildCount() - 1; action != null && i >= 0; i--) {
            View child = getChildAt(i);
            if (action.requestKey != null && action.requestKey.equals(child.getTag(R.id.tag_req_key))) {
                child.setVisibility(action.visible ? VISIBLE : GONE);
            }
            if (action.requestGroupKey != null && action.requestGroupKey.equals(child.getTag(R.id.tag_req_group_key))) {
                child.setVisibility(action.visible ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public String getSearchPayeeResultType() {
        ValidateControl control = getControl("payeeSearchByInn");
        if (control instanceof SearchItemControl) {
            return ((SearchItemControl) control).getSearchPayeeResultType();
        }
        return null;
    }

    /**
     * Last known mode, kept so that a value is still returned when neither control reports one.
     */
    public boolean isNewContragentMode;

    @Override
    public boolean isNewContragentMode() {
        Boolean value;
        ValidateControl control = getControl("contragentSearchButton");
        if (control instanceof ButtonControl) {
            value = ((ButtonControl) control).isNewItemMode;
            if (value != null) {
                isNewContragentMode = value;
            }
        }
        control = getControl("payeeSearchByInn");
        if (control instanceof SearchItemControl) {
            value = ((SearchItemControl) control).isNewItemMode;
            if (value != null) {
                isNewContragentMode = value;
            }
        }
        return isNewContragentMode;
    }

    @Override
    public boolean isNewContragentSelected() {
        ValidateControl control = getControl("payeeSearchByInn");
        boolean innSelected = control instanceof SearchItemControl && ((SearchItemControl) control).isNewItemSelected;
        control = getControl("contragentSearchButton");
        boolean contBtnSelected = control instanceof ButtonControl && ((ButtonControl) control).isNewItemSelected;
        return innSelected || contBtnSelected;
    }

    @Override
    public boolean isNewKbkMode() {
        ValidateControl control = getControl("budgetKbk");
        return !(control instanceof SearchItemControl) || Boolean.TRUE.equals(((SearchItemControl) control).isNewItemMode);
    }

    @Override
    public boolean isNewOktmoMode() {
        ValidateControl control = getControl("budgetOktmo");
        return !(control instanceof SearchItemControl) || Boolean.TRUE.equals(((SearchItemControl) control).isNewItemMode);
    }
}
