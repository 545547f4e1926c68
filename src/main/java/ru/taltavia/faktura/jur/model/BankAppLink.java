/*
 * Lists messaging apps offered as ways to reach the bank. Each constant holds a drawable icon id,
 * a string resource id for its link and a string resource id for its display name; the constructor
 * sets these public ints.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public enum BankAppLink {
    TELEGRAM(
            R.drawable.ic_telegram,
            R.string.telegram_url,
            R.string.telegram_app_name),
    MESSENGER(
            R.drawable.ic_fb_messenger,
            R.string.messenger_url,
            R.string.messenger_app_name),
    VIBER(
            R.drawable.ic_viber,
            R.string.viber_url,
            R.string.viber_app_name),
    WHATSAPP(
            R.drawable.ic_whatsapp,
            R.string.whatsapp_url,
            R.string.whatsapp_app_name);

    public int icon;
    public int link;
    public int name;

    BankAppLink(int icon, int link, int name) {
        this.icon = icon;
        this.link = link;
        this.name = name;
    }
}
