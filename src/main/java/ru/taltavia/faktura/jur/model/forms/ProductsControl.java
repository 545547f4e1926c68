/*
 * A form control for picking one product of a deposit, loan or card type; it submits the chosen
 * product's id. The product list is built on first use in getProducts from the hosting
 * ProductsFormFragment's list for the field type, narrowed by the field's values, and then cached.
 * That first build also chooses a default product and locks the control when there is only one
 * product. A click opens SelectItemFragment with this control's id. The picker takes its adapter
 * from getAdapter and reports the choice through onItemSelected. getProducts reads type and
 * values, which setField assigns.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.ProductsSpinnerAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.FreeDocFormFragment;
import ru.taltavia.faktura.jur.ui.fragment.ProductsFormFragment;

public class ProductsControl extends ValidateControl implements View.OnClickListener, SelectItemFragment.Listener {

    public View container;
    public View spinner;
    public TextView selectAnProduct;
    public View productView;
    public TextView fieldTitle;
    /**
     * Entries from the field definition, passed to AppUtils.getProductsByIds as the filter for the
     * fragment's product list.
     */
    public ArrayList<SelectItem> values;
    /**
     * Cached product list: once it is non-null, getProducts returns it without asking the fragment
     * again, so later changes to the fragment's lists are not seen.
     */
    public ArrayList<Product> products;
    public ProductsSpinnerAdapter.ViewHolder viewHolder;
    public Field.Type type;
    public Product currentProduct;
    /**
     * Field name from setField; it is used as the listen key for the picker and as the title and
     * prompt text in free-document forms.
     */
    public String fieldName;

    public ProductsControl(Context context) {
        super(context, null, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.form_account;
    }

    @Override
    public void findViews() {
        container = findViewById(R.id.container);
        container.setOnClickListener(this);
        spinner = container.findViewById(R.id.decorative_spinner);
        selectAnProduct = container.findViewById(R.id.select_an_account);
        productView = container.findViewById(R.id.account);
        fieldTitle = container.findViewById(R.id.field_name);
        // The spinner adapter's ViewHolder is reused so that the chosen product is drawn inside
        // productView the way the picker draws its rows.
        viewHolder = new ProductsSpinnerAdapter.ViewHolder(productView, false);
    }

    @Override
    public FieldToServer createFieldToServer() {
        String reqKey = getReqKey();
        String value = getValue();
        // Without both a request key and a product id the control sends nothing; otherwise the
        // field type's enum name goes along with the id.
        if (!TextUtils.isEmpty(reqKey) && !TextUtils.isEmpty(value)) {
            return new FieldToServer(reqKey, value, type.name());
        }
        return null;
    }

    @Override
    public boolean isEmptyValueAllowed() {
        return false;
    }

    @Override
    public String getValue() {
        return (currentProduct == null) ? null : currentProduct.getProductId();
    }

    @Override
    public String getDisplayValue() {
        return (currentProduct == null) ? null : currentProduct.getListTitle(getContext());
    }

    @Override
    public View getFocusableView() {
        return container;
    }

    @Override
    public boolean isReadOnly() {
        // Read-only state is kept only as whether the container has a click listener, which
        // setReadOnly adds or removes.
        return !container.hasOnClickListeners();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent fragment manager gets a "controlAttached" result carrying this view's id; it
        // is skipped while no fragment is set.
        Bundle result = new Bundle();
        result.putInt("id", getId());
        if(fragment != null){
            fragment.getParentFragmentManager().setFragmentResult("controlAttached", result);
        }
    }

    @Override
    public void onClick(View v) {
        // getProducts may load the list and pick a default here; the picker opens only when at
        // least one product exists.
        ArrayList<Product> products = getProducts();
        if ((v.getId() == R.id.container) && products != null && !products.isEmpty()) {
            Fragment fragment = new SelectItemFragment();
            fragment.setArguments(getSelectItemArguments());
            // The picker is pushed onto the host activity's back stack; if the fragment has no
            // activity, the click does nothing.
            BaseActivity baseActivity = (BaseActivity) this.fragment.getActivity();
            if (baseActivity != null) {
                baseActivity.addToBackStack(fragment, null);
            }
        }
    }

    /**
     * The listen key and control id are the arguments through which the picker identifies this
     * control.
     */
    private Bundle getSelectItemArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("attach_listen_key", fieldName);
        arguments.putInt("select_control_id", getId());
        return arguments;
    }

    @Override
    public SelectItemFragment.AdapterWithSelectedItems getAdapter(SelectItemFragment selectItemFragment) {
        // The adapter is built from the resolved product list and the current product.
        return new ProductsSpinnerAdapter<>(getProducts(), currentProduct, selectItemFragment, 0, null);
    }

    @Override
    public void onItemSelected(Object item) {
        // The picked object is cast to Product; onChangeEvent then tells the form that the value
        // changed.
        setProduct((Product) item);
        onChangeEvent();
    }

    @Override
    public void onItemsSelected(List items) {
    }

    @Override
    public void setDefValue(String value) {
        this.defValue = value;
        // If products are not resolved yet this lookup does nothing, but defValue stays stored and
        // getProducts applies it when it first loads the list.
        setProduct(value);
    }

    /**
     * A linear search by product id; an empty id, an unresolved list or no match leaves the
     * current selection as it is.
     */
    private void setProduct(String productId) {
        ArrayList<Product> products = getProducts();
        if (TextUtils.isEmpty(productId) || (products == null)) {
            return;
        }
        for (Product product : products) {
            if (productId.equals(product.getProductId())) {
                setProduct(product);
                return;
            }
        }
    }

    public void setProduct(Product product) {
        // Read-only is read before any view changes, with the same click-listener test that
        // isReadOnly uses.
        boolean readOnly = !container.hasOnClickListeners();
        currentProduct = product;
        // A null product clears the selection: the prompt and spinner arrow show and the product
        // row hides.
        if (product == null) {
            selectAnProduct.setVisibility(VISIBLE);
            productView.setVisibility(GONE);
            spinner.setVisibility(VISIBLE);
        } else {
            selectAnProduct.setVisibility(GONE);
            productView.setVisibility(VISIBLE);
            // The arrow hides only in read-only mode, for example after getProducts locks a list
            // of one product.
            spinner.setVisibility(readOnly ? GONE : VISIBLE);
            viewHolder.setData(product, false, false, false);
            viewHolder.itemView.setTag(R.id.tag_req_key, product);
            if (fieldTitle != null) {
                // The title label shows only inside a FreeDocFormFragment; elsewhere the prompt
                // alone names the field.
                fieldTitle.setVisibility((fragment instanceof FreeDocFormFragment) ? VISIBLE : GONE);
                fieldTitle.setText(fieldName);
            }
        }
        if (divider != null) {
            divider.setVisibility(readOnly ? GONE : VISIBLE);
        }
        // Validation runs right away so a REQUIRED error appears or clears as the selection
        // changes.
        validateOnlyProduct();
    }

    @Override
    public void setField(Field field) {
        values = field.values;
        type = field.type;
        fieldName = field.name;
        super.setField(field);
        // getTitle picks the prompt from type: for example CARD_SELECT gives form_select_card, and
        // any other or missing type falls back to select_value.
        selectAnProduct.setText(getTitle());
    }

    @Override
    public void setFragment(BaseFragment fragment) {
        super.setFragment(fragment);
        if (fragment instanceof FreeDocFormFragment) {
            // In free-document forms the prompt shows the field name instead of the type title
            // that setField set.
            selectAnProduct.setText(fieldName);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Removing the listener is the signal that isReadOnly and setProduct read as read-only.
        container.setOnClickListener(readOnly ? null : this);
        container.setClickable(!readOnly);
        spinner.setVisibility(readOnly ? GONE : VISIBLE);
        if (divider != null) {
            divider.setVisibility(readOnly ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean validate() {
        return validateOnlyProduct();
    }

    public final boolean validateOnlyProduct() {
        // Only REQUIRED validators are checked here: the control fails when one exists and no
        // product is chosen, and any other validator is ignored.
        if (checkValidators()) {
            for (Validator validator : validators) {
                if ((validator.type == Validator.ValidatorType.REQUIRED) && (currentProduct == null)) {
                    showError(Validator.getRequiredMessage(validator.message, getContext()));
                    return false;
                }
            }
        }
        hideError(false);
        return true;
    }

    private ArrayList<Product> getProducts() {
        // The cache is used first; outside a ProductsFormFragment there is no source, so null is
        // returned and clicks do nothing.
        if (products != null) return products;
        if (!(fragment instanceof ProductsFormFragment)) return null;
        ProductsFormFragment pFrag = (ProductsFormFragment) fragment;
        ArrayList<Product> productList = null;
        // The type picks which of the fragment's lists to filter; a type outside these three
        // leaves productList null.
        switch (type) {
            case DEPOSIT_SELECT:
                productList = pFrag.deposits;
                break;
            case LOAN_SELECT:
                productList = pFrag.loans;
                break;
            case CARD_SELECT:
                productList = pFrag.cards;
                break;
        }
        // The fragment's list is narrowed by the field's values and cached.
        products = AppUtils.getProductsByIds(productList, values);
        // The first load with no selection picks the defValue product if one is set, else the
        // first product; for example a list of one card selects that card and locks the control.
        if (currentProduct == null && !products.isEmpty()) {
            if (!TextUtils.isEmpty(defValue)) {
                setProduct(defValue);
            } else {
                setProduct(products.get(0));
            }
            if (products.size() == 1) {
                setReadOnly(true);
            }
        }
        return products;
    }

    @Override
    public int getTitle() {
        if (type != null) {
            switch (type) {
                case DEPOSIT_SELECT:
                    return R.string.form_select_deposit;
                case LOAN_SELECT:
                    return R.string.form_select_loan;
                case CARD_SELECT:
                    return R.string.form_select_card;
                default:
                    break;
            }
        }
        return R.string.select_value;
    }
}
