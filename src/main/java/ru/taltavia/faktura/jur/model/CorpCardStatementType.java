/*
 * Card statement kinds, each with a title string resource. getByName scans values() for an exact,
 * case-sensitive name match and returns null for a null or unmatched name, so callers must handle
 * null.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public enum CorpCardStatementType {
	ACTIVATION(R.string.corp_card_statement_activation), CLOSE(R.string.corp_card_statement_close), ISSUE(R.string.corp_card_statement_issue),
	PIN_RECOVERY(R.string.corp_card_statement_change_pin), REISSUE(R.string.corp_card_statement_reissue), BLOCK(R.string.corp_card_statement_block),
	UNBLOCK(R.string.corp_card_statement_unblock), CHANGE_LIMITS(R.string.corp_card_statement_set_limits);
	public final int title;

	CorpCardStatementType(int title) {
		this.title = title;
	}

	public static CorpCardStatementType getByName(String name) {
		for (CorpCardStatementType tpl : CorpCardStatementType.values()) {
			if (tpl.name().equals(name)) {
				return tpl;
			}
		}

		return null;
	}
}
