/*
 * Describes each kind of map point by a one-letter server code, a filter label string resource, a
 * pointer drawable and an icon drawable. getByType turns a server code back into a constant, and
 * BASE and POST are preset groups of constants.
 */
package ru.taltavia.faktura.jur.map;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public enum PointType {
	ATM("A", R.string.filter_atms, R.drawable.ic_map_atm_pointer,  R.drawable.ic_map_atm),
	OFFICE("D", R.string.filter_departments,  R.drawable.ic_map_office_pointer, R.drawable.ic_map_office),
	TERMINAL("T",  R.string.filter_terminals, R.drawable.ic_map_atm_pointer, R.drawable.ic_map_terminal),
	ATM_PARTNER("P", R.string.filter_atms_partner, R.drawable.ic_map_atm_partner_pointer, R.drawable.ic_map_atm_partner),
	OFFICE_MFC("M", R.string.filter_office_mfc, R.drawable.ic_map_office_mfc_pointer, R.drawable.ic_map_office_mfc),
	OFFICE_POST_BE("B", R.string.filter_office_post_bank, R.drawable.ic_map_office_post_be_pointer,R.drawable.ic_map_office_post_be),
	OFFICE_POST_PE("E", R.string.filter_office_post_post, R.drawable.ic_map_office_post_pe_pointer, R.drawable.ic_map_office_post_pe),
	OFFICE_PARTNER("U", R.string.filter_office_partner, R.drawable.ic_map_office_partner_pointer, R.drawable.ic_map_office_partner),
	OFFICE_MINI("R", R.string.filter_office_mini, R.drawable.ic_map_office_mini_pointer, R.drawable.ic_map_office_mini),
	OFFICE_CLIENT("K", R.string.filter_office_client, R.drawable.ic_map_office_client_pointer, R.drawable.ic_map_office_client),
	OFFICE_POST("W", R.string.filter_office_post, R.drawable.ic_map_office_post_pointer, R.drawable.ic_map_office_post),
	;
	public String type;
	public int icon;
	public int pointer;
	public int name;
	
	/**
	 * The arguments run name, pointer, icon, which is not the order the fields are declared in, so
	 * each entry above lists the label first and the icon last.
	 */
	PointType(String type, @StringRes int name,  @DrawableRes int pointer, @DrawableRes int icon) {
		this.type = type;
		this.pointer = pointer;
		this.name = name;
		this.icon = icon;
	}

	/**
	 * Both lists are plain ArrayLists, so any change a caller makes to them is seen by every other
	 * user of the same list.
	 */
	public static final ArrayList<PointType> BASE =  new ArrayList<>(Arrays.asList(OFFICE, TERMINAL, ATM));

	public static final ArrayList<PointType> POST= new ArrayList<>(Arrays.asList(OFFICE_CLIENT, OFFICE_POST_BE,
			OFFICE_MINI, OFFICE_POST_PE, OFFICE_POST, OFFICE_MFC, ATM, ATM_PARTNER));


	/**
	 * Matching ignores case, so "a" gives ATM. An unknown code or null also falls back to ATM, so
	 * this method never returns null.
	 */
	public static PointType getByType(String type) {
		for(PointType t : PointType.values()) {
			if (t.type.equalsIgnoreCase(type)) {
				return t;
			}
		}
		return ATM;
	}
	
}
