/*
 * Holds the logged-in user's organizations, banks and user, plus the currently selected
 * organization–bank pair, in one static instance, and answers lookups against that shared state.
 * Every static method reads `instance`, so it must be assigned before any of them is called.
 * `setCurrentClient` stores the chosen pair in memory and persists its ids to preferences, and
 * `getBankForMap` can later fall back to the persisted bank id. When a current id resolves to
 * zero, a non-fatal exception is recorded with a dump of this state and the session state.
 */
package ru.taltavia.faktura.jur.datamanager;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.AppSettings;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.FreeDocBankSettings;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class BanksHelper {
    /**
     * Shared holder read by every static method; a null value here makes each of them fail on
     * first access.
     */
    public static BanksHelper instance;
    public ArrayList<Organization> organizations;
    public ArrayList<Bank> banks;
    public User user;
    public BankClient bankClient;
    public AppSettings appSettings;

    @Nullable
    public static Bank getBankById(long bankId) {
        // Linear scan that returns the first bank with a matching id, or null when the list is not
        // loaded or nothing matches.
        if (instance.banks != null) {
            for (Bank bank : instance.banks) {
                if (bankId == bank.id) {
                    return bank;
                }
            }
        }
        return null;
    }

    public static Organization getCurrentOrganization() {
        return instance.bankClient != null ? instance.bankClient.organization : null;
    }

    public static Bank getCurrentBank() {
        return instance.bankClient != null ? instance.bankClient.bank : null;
    }

    public static long getCurrentOrgId() {
        // Zero stands for "no current client", and it is also returned if the selected
        // organization's id is zero.
        long result = instance.bankClient != null ? instance.bankClient.organization.id : 0;
        if (result == 0) {
            // Only records the problem, with organization, bank and session dumps for tracing; the
            // caller still receives 0 and must handle it.
            AppUtils.recordException(new RuntimeException("getCurrentOrgId = 0; " + getDebugInfo() + Session.getDebugInfo()));
        }
        return result;
    }

    public static long getCurrentBankId() {
        long result = instance.bankClient != null ? instance.bankClient.bank.id : 0;
        if (result == 0) {
            AppUtils.recordException(new RuntimeException("getCurrentBankId = 0; " + getDebugInfo() + Session.getDebugInfo()));
        }
        return result;
    }

    /**
     * Builds one entry per organization and bank id that resolves to a loaded bank. For example,
     * organization A listing banks [1, 2] with only bank 1 loaded yields the single entry (A, 1).
     * Returns null rather than an empty list when organizations are not loaded.
     */
    public static ArrayList<BankClient> getBankClientsForSpinner() {
        ArrayList<Organization> organizations = instance.organizations;
        if (organizations != null) {
            ArrayList<BankClient> spinnerList = new ArrayList<>();
            for (Organization item : organizations) {
                for (Long bankId : item.banks) {
                    Bank bank = getBankById(bankId);
                    if (bank != null)
                        spinnerList.add(new BankClient(item, bank));
                }
            }
            return spinnerList;
        }
        return null;
    }

    public static void setCurrentClient(BankClient bankClient) {
        instance.bankClient = bankClient;
        // The argument must be non-null. The ids are saved so that `getBankForMap` can use
        // "selected_bank_id" when no client is set in memory.
        FakturaApp.getPrefs()
                .edit()
                .putLong("selected_gro_id", bankClient.organization.id)
                .putLong("selected_bank_id", bankClient.bank.id)
                .apply();
    }

    /**
     * Writes each organization id followed directly by the string form of its bank id collection,
     * then each bank id, each entry ending in ", ", so the text can be appended to recorded
     * exceptions.
     */
    public static String getDebugInfo() {
        StringBuilder debugInfo = new StringBuilder();
        debugInfo.append("client_info: (");

        debugInfo.append("organizations: ");
        if (instance.organizations == null) {
            debugInfo.append("null, ");
        } else {
            for (Organization o : instance.organizations) {
                debugInfo.append(o.id);
                debugInfo.append(o.banks);
                debugInfo.append(", ");
            }
        }

        debugInfo.append("banks: ");
        if (instance.banks == null) {
            debugInfo.append("null, ");
        } else {
            for (Bank b : instance.banks) {
                debugInfo.append(b.id);
                debugInfo.append(", ");
            }
        }
        debugInfo.append(");");
        return debugInfo.toString();
    }

    public static long getUserId() {
        return instance.user != null ? instance.user.id : 0;
    }

    /**
     * Resolution order: the bank whose BIC matches "selected_for_map_bic" ignoring case, then the
     * current bank, then the bank with the persisted "selected_bank_id", then the single-bank name
     * and BIC from resources, and otherwise null.
     */
    public static MapBankInfo getBankForMap() {
        String selectedForMapBic = FakturaApp.getPrefs().getString("selected_for_map_bic", "");
        Bank selectedForMapBank = null;
        if (instance.banks != null && selectedForMapBic != null) {
            for (Bank bank : instance.banks) {
                if (selectedForMapBic.equalsIgnoreCase(bank.bic)) {
                    selectedForMapBank = bank;
                    break;
                }
            }
        }
        if (selectedForMapBank == null)
            selectedForMapBank = BanksHelper.getCurrentBank();
        if (selectedForMapBank == null)
            selectedForMapBank = BanksHelper.getBankById(FakturaApp.getPrefs().getLong("selected_bank_id", 0));
        if (selectedForMapBank != null)
            return new MapBankInfo(selectedForMapBank.name, selectedForMapBank.bic);
        // Reached only when no loaded bank matched; in single-bank mode the name and BIC come from
        // string resources instead of a Bank object.
        if (isSingleBank())
            return new MapBankInfo(FakturaApp.getContext().getString(R.string.single_bank_name),
                    FakturaApp.getContext().getString(R.string.single_bank_bic));
        else return null;
    }

    public static boolean isSingleBank() {
        // Any application code other than "0" counts as single-bank mode.
        return !"0".equals(FakturaApp.applicationCode);
    }

    /**
     * True only when a client is selected and its organization's free-document settings contain an
     * entry for the selected bank with create permission.
     */
    public static boolean isCanCreateFreeDoc() {
        if (instance.bankClient != null) {
            boolean isFreeDocCreationEnabled = false;
            Organization organization = instance.bankClient.organization;
            long bankId = instance.bankClient.bank.id;
            if (organization.freeDocSettings != null) {
                for (FreeDocBankSettings bankSettings : organization.freeDocSettings) {
                    if (bankSettings.bankId == bankId && bankSettings.canCreate) {
                        isFreeDocCreationEnabled = true;
                        break;
                    }
                }
            }
            return isFreeDocCreationEnabled;
        }
        return false;
    }

    public static boolean isCanViewFreeDoc() {
        if (instance.bankClient != null) {
            boolean isFreeDocViewEnabled = false;
            Organization organization = instance.bankClient.organization;
            long bankId = instance.bankClient.bank.id;
            if (organization.freeDocSettings != null) {
                for (FreeDocBankSettings bankSettings : organization.freeDocSettings) {
                    // Create permission also grants viewing, so either flag on the entry for the
                    // selected bank is enough.
                    if ((bankSettings.bankId == bankId && bankSettings.canView)
                            || (bankSettings.bankId == bankId && bankSettings.canCreate)) {
                        isFreeDocViewEnabled = true;
                        break;
                    }
                }
            }
            return isFreeDocViewEnabled;
        }
        return false;
    }
}
