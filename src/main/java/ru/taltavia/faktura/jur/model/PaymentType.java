/*
 * Lists the payment kinds and the resources and strings each one needs: large and small icons,
 * title, color, tips text, an identifier string and a preference key. getByName turns a stored or
 * transmitted enum name back into a constant, as Payment and PaymentDraft do when reading a Parcel
 * or JSON.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public enum PaymentType {
    TRANSFER_OWN_INSIDE_BANK(R.drawable.ic_type_own_acc, R.drawable.ic_type_own_acc_small, R.string.transfer_own_acc, R.color.type_own_account, "transferToOwnAccount", "pref_transferToOwnAccount_key", R.string.tips_payment_self_text),
    TRANSFER_ORG(R.drawable.ic_type_contractor, R.drawable.ic_type_contractor_small, R.string.transfer_contractor, R.color.type_organization, "transferToOrganization", "pref_transferToOrganizationKey_key", R.string.tips_payment_jur_text),
    TRANSFER_NATURAL_PERSON(R.drawable.ic_type_person, R.drawable.ic_type_person_small, R.string.transfer_natural_person, R.color.type_person, "transferToNaturalPerson", "pref_transferToNaturalPerson_key", R.string.tips_payment_phys_text),
    HOUSE_AND_UTILITY(R.drawable.ic_type_house_utility, R.drawable.ic_type_house_utility_small, R.string.house_and_utility, R.color.type_house_utility, "transferToHouseAndUtility", "pref_transferToHouseAndUtility_key", R.string.tips_payment_jkh_text),
    BUDGET(R.drawable.ic_type_budget, R.drawable.ic_type_budget_small, R.string.pay_budget, R.color.type_budget, "transferToBudget", "pref_transferToBudget_key", R.string.tips_payment_budget_text),
    BUDGET_TAX(R.drawable.ic_type_budget_tax, R.drawable.ic_type_budget_tax_small, R.string.pay_budget_tax, R.color.type_budget_tax, "transferToBudgetTax", "pref_transferToBudgetTax_key", R.string.tips_payment_tax_text);

    public int icon;
    public int iconSmall;
    public int title;
    public int color;
    public int tipsText;
    /**
     * Holds a plain identifier such as transferToOwnAccount, taken from the fifth constructor
     * argument.
     */
    public String url;
    public String prefKey;

    /**
     * The argument order differs from the field order: url and prefKey come before the tips
     * resource.
     */
    PaymentType(int icon, int iconSmall, int title, int color, String url, String prefKey, int tips) {
        this.icon = icon;
        this.iconSmall = iconSmall;
        this.title = title;
        this.color = color;
        this.url = url;
        this.prefKey = prefKey;
        this.tipsText = tips;
    }

    public static PaymentType getByName(String name) {
        // Linear scan over the six constants, ignoring case: "budget_tax" returns BUDGET_TAX,
        // while null or an unmatched name returns null.
        for (PaymentType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
