/*
 * Form state queries: fields to send, the payee search result type, and new-item modes for
 * counterparty, KBK and OKTMO.
 */
package ru.taltavia.faktura.jur.model.forms;

import java.util.List;

public interface FormParameters {
	List<FieldToServer> getFields();
	String getSearchPayeeResultType();
	boolean isNewContragentMode();
	boolean isNewContragentSelected();
	boolean isNewKbkMode();
	boolean isNewOktmoMode();
}
