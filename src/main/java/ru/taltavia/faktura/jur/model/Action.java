/*
 * Enumerates document and corporate card actions, each tied to three Android string resource ids:
 * a label, a dialog title and a message shown once the action is done. Two static lookups map
 * server strings onto constants, and both fall back to NONE instead of returning null.
 */
package ru.taltavia.faktura.jur.model;

import android.text.TextUtils;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public enum Action {
    SEND(R.string.action_send, R.string.send_document, R.string.order_sent),
    SIGN(R.string.action_sign, R.string.sign_document, R.string.order_signed),
    SAVE(R.string.action_save, R.string.reconfirmation, R.string.order_saved),
    DELETE(R.string.action_delete, R.string.reconfirmation, R.string.order_deleted),
    COPY(R.string.action_copy, R.string.send_document, R.string.order_sent),
    EDIT(R.string.action_edit, R.string.send_document, R.string.order_sent),
    REVOKE(R.string.action_revoke, R.string.revoke_document, R.string.order_revoked),
    EXPORT(R.string.action_export, R.string.export_document, R.string.export_sent),
    SERVICE_PACKAGE_SET(R.string.service_package_installation_set_title, R.string.service_package_set_title, R.string.service_package_installation_set_msg),
    SERVICE_PACKAGE_CHANGE(R.string.service_package_installation_change_title, R.string.service_package_change_title, R.string.service_package_installation_change_msg),
    BLOCK_CORP_CARD(R.string.corp_card_action_block, R.string.reconfirmation, R.string.corp_card_blocked),
    UNBLOCK_CORP_CARD(R.string.corp_card_action_unblock, R.string.reconfirmation, R.string.corp_card_unblocked),
    // no action
    NONE(0, R.string.reconfirmation, R.string.doc_complete);

    /**
     * String resource id of the action label; NONE sets it to 0, so it has no label resource.
     */
    public int name;
    public int title;
    public int message;

    Action(int name, int title, int message) {
        this.name = name;
        this.title = title;
        this.message = message;
    }

    /**
     * Maps an availability code to the action it allows: "CAN_SIGN" gives SIGN, "CAN_SEND" gives
     * SEND, and anything else gives NONE. A null argument makes the string switch throw
     * NullPointerException.
     */
    public static Action getActionByAvailability(String availability) {
        switch (availability) {
            case "CAN_SIGN":
                return SIGN;

            case "CAN_SEND":
                return SEND;

            default:
                return NONE;
        }
    }

    /**
     * Finds the constant whose enum name matches exactly and case-sensitively, for example
     * "REVOKE" gives REVOKE while "revoke" gives NONE; null or empty input also gives NONE.
     */
    public static Action getActionByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return NONE;
        }
        Action result = NONE;
        Action[] actions = Action.values();
        if (actions != null && actions.length > 0) {
            for (Action action : actions) {
                if (name.equals(action.toString())) {
                    result = action;
                    break;
                }
            }
        }
        return result;
    }
}
