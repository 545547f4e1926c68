/*
 * Builds label and value rows that describe accounts, banks and sums inside one vertical
 * LinearLayout. The static methods turn an Organization, Account or Bank into ordered lists of
 * PropsInfo pairs, each a string resource id plus a value. A flag picks Russian or English labels,
 * and names and addresses are localized only when both that flag and the device language are
 * Russian. The instance methods inflate small row layouts into the held layout, so rows appear in
 * the order the calls are made. Methods that return a boolean return false and add nothing when
 * their value is null or empty.
 */
package ru.taltavia.faktura.jur.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class PropsHelper {
    /**
     * Container that every instance method appends to; each new row is found again as its last
     * child, so nothing else should add children to it during a call.
     */
    public LinearLayout layout;

    public PropsHelper(LinearLayout layout) {
        this.layout = layout;
    }

    /**
     * Joins the "from" and "to" phrases from string resources. If only dateTo is given, the result
     * starts with the separating space; if both dates are null, the result is empty.
     */
    public static String createPeriodText(Context context, String dateFrom, String dateTo) {
        if (context == null) {
            return "";
        }

        String period = "";

        if (dateFrom != null) {
            final String from = context.getString(R.string.deposit_credit_from, dateFrom);
            period += from;
        }

        if (dateTo != null) {
            final String to = context.getString(R.string.deposit_credit_to, dateTo);
            period += " ";
            period += to;
        }

        return period;
    }

    /**
     * Returns rows in the order owner, number, currency (English only), INN, KPP and address. If
     * either argument is null, the list is empty.
     */
    public static ArrayList<PropsInfo> getAccountPropsInfo(Organization organization,
                                                           Account account, boolean russian) {
        ArrayList<PropsInfo> propsInfo = new ArrayList<>();

        if (organization == null || account == null) {
            return propsInfo;
        }

        // With russian=true on an English-language device, the Russian labels are paired with
        // organization.nameEn and legalAddressEn, because both conditions must hold to use the
        // Russian values.
        final boolean isRussianLanguage = Locale.getDefault().getLanguage().startsWith("ru");
        String orgName = isRussianLanguage && russian
                ? organization.name
                : organization.nameEn;
        propsInfo.add(new PropsInfo(russian
                ? R.string.account_props_owner
                : R.string.account_props_owner_en, orgName));

        propsInfo.add(new PropsInfo(russian
                ? R.string.account_props_number
                : R.string.account_props_number_en, account.getNumber()));

        final Currency currency = account.currency;
        // Only the English variant shows a currency row, and only when the account has a currency.
        if (currency != null && !russian) {
            propsInfo.add(new PropsInfo(R.string.account_props_currency_en, currency.toString()));
        }

        propsInfo.add(new PropsInfo(russian
                ? R.string.account_props_inn
                : R.string.account_props_inn_en, organization.inn));

        propsInfo.add(new PropsInfo(russian
                ? R.string.account_props_kpp
                : R.string.account_props_kpp_en, organization.kpp));

        final String address = isRussianLanguage && russian
                ? organization.legalAddress
                : organization.legalAddressEn;

        propsInfo.add(new PropsInfo(russian ? R.string.account_props_org_address : R.string.account_props_org_address_en, address));

        return propsInfo;
    }

    /**
     * Looks up the account's bank through BanksHelper. If the account is null or its bankId
     * matches no known bank, the list comes back empty.
     */
    public static ArrayList<PropsInfo> getBankPropsInfo(Account account, boolean russian) {
        ArrayList<PropsInfo> propsInfo = new ArrayList<>();

        Bank bank = account != null
                ? BanksHelper.getBankById(account.bankId)
                : null;

        if (bank != null) {
            final boolean isRussianLanguage = Locale.getDefault().getLanguage().startsWith("ru");
            String bankName = isRussianLanguage && russian
                    ? bank.name
                    : bank.internationalName;
            propsInfo.add(new PropsInfo(russian
                    ? R.string.account_props_bank
                    : R.string.account_props_bank_en, bankName));

            // Russian details carry the BIC and English details carry the SWIFT code in the same
            // position.
            if (russian) {
                propsInfo.add(new PropsInfo(R.string.account_props_bic, bank.bic));
            } else {
                propsInfo.add(new PropsInfo(R.string.account_props_swift, bank.swift));
            }

            propsInfo.add(new PropsInfo(russian ? R.string.account_props_ks
                    : R.string.account_props_ks_en, bank.correspondentAccount));

            final String address = isRussianLanguage && russian
                    ? bank.address
                    : bank.addressEn;

            propsInfo.add(new PropsInfo(russian ? R.string.account_props_bank_address : R.string.account_props_bank_address_en, address));
        }

        return propsInfo;
    }

    public boolean addDetailSum(int propNameResId, BigDecimal sum, String sumCurrency, boolean bold) {
        return addDetailSum(propNameResId, sum, sumCurrency, bold, false);
    }

    /**
     * Adds a name row and then a sum row. Bold picks props_sum over props_sum_small, and isSumRed
     * colors both rows with red_accept.
     */
    public boolean addDetailSum(int propNameResId, BigDecimal sum, String sumCurrency, boolean bold, boolean isSumRed) {

        if (sum != null) {
            // View.inflate with a root attaches the view and returns the root, so the new view is
            // read back as the last child.
            View.inflate(layout.getContext(), R.layout.props_name, layout);
            TextView propName = (TextView) layout.getChildAt(layout.getChildCount() - 1);
            propName.setText(propNameResId);
            if (isSumRed) {
                propName.setTextColor(ContextCompat.getColor(propName.getContext(), R.color.red_accept));
            } else {
                // In the non-red case the color stays the one the inflated layout gave.
                propName.setTextColor(propName.getCurrentTextColor());
            }

            View.inflate(layout.getContext(), bold ? R.layout.props_sum : R.layout.props_sum_small, layout);
            TextView propValue = (TextView) layout.getChildAt(layout.getChildCount() - 1);
            propValue.setText(NumberUtils.formatSumCur(sum, sumCurrency));

            if (isSumRed) {
                propValue.setTextColor(ContextCompat.getColor(propName.getContext(), R.color.red_accept));
            } else {
                propValue.setTextColor(propValue.getCurrentTextColor());
            }
            return true;
        }

        return false;
    }

    /**
     * Like addDetailSum, but the sum layout also holds a caption (ids sum and text) under the
     * amount. A non-bold call sets the sum size directly to 24sp instead of inflating a smaller
     * layout.
     */
    public boolean addDetailSumWithText(int nameStrRes, BigDecimal sum, String sumCurrency, String text, boolean bold) {
        if (sum == null) {
            return false;
        }

        View.inflate(layout.getContext(), R.layout.props_name, layout);
        TextView propName = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        propName.setText(nameStrRes);
        propName.setTextColor(propName.getCurrentTextColor());

        View.inflate(layout.getContext(), R.layout.props_sum_with_text, layout);
        final View view = layout.getChildAt(layout.getChildCount() - 1);
        TextView propValue = view.findViewById(R.id.sum);
        propValue.setText(NumberUtils.formatSumCur(sum, sumCurrency));
        propValue.setTextColor(propValue.getCurrentTextColor());
        if (!bold) {
            propValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }

        // текст под суммой окрашивается в цвет суммы
        TextView propText = view.findViewById(R.id.text);
        propText.setText(text);
        // The caption takes the sum's color as it stands at this point, that is, after the sum's
        // color has been set.
        propText.setTextColor(propValue.getCurrentTextColor());

        return true;
    }

    /**
     * Resolves the label from a resource id through the layout's context before delegating.
     */
    public boolean addPropsView(int nameStrRes, String text) {
        Context context = layout.getContext();
        return addPropsView(context.getString(nameStrRes), text, layout);
    }

    public boolean addPropsView(final String nameStr, final String text) {
        return addPropsView(nameStr, text, layout);
    }

    /**
     * Static so any parent layout can be filled. It returns false only for a null or zero-length
     * value. An empty name skips the label row, but the value row is still added.
     */
    public static boolean addPropsView(final String nameText, final CharSequence valueText, LinearLayout parentLayout) {
        if (TextUtils.isEmpty(valueText)) {
            return false;
        }

        if (!TextUtils.isEmpty(nameText)) {
            View.inflate(parentLayout.getContext(), R.layout.props_name, parentLayout);
            TextView propName = (TextView) parentLayout.getChildAt(parentLayout.getChildCount() - 1);
            propName.setText(nameText);
        }

        View.inflate(parentLayout.getContext(), R.layout.props_value, parentLayout);
        TextView propValue = (TextView) parentLayout.getChildAt(parentLayout.getChildCount() - 1);
        propValue.setText(valueText);

        return true;
    }

    /**
     * Appends a props_title header whose text is taken from a string resource.
     */
    public void addTitle(int resString) {
        Context context = layout.getContext();
        View.inflate(context, R.layout.props_title, layout);
        TextView title = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        title.setText(resString);
    }

    /**
     * Width and height go straight into LayoutParams, so they are pixels or the MATCH_PARENT or
     * WRAP_CONTENT constants.
     */
    public void addSpace(int width, int height) {
        Space space = new Space(layout.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        layout.addView(space, params);
    }

}
