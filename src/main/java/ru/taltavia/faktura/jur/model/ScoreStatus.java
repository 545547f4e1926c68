/*
 * Maps a numeric counterparty check score to one of four display levels, each carrying its lower
 * threshold, icon and label resources and a colour name. forScore compares the score against the
 * thresholds from the highest down.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * Модель статуса проверки контрагента на благонадёжность
 */
public enum ScoreStatus {
    GOOD(0, R.drawable.ic_white_label, R.drawable.ic_white_label_bg, R.drawable.ic_green_dot, R.string.aml_title_valid, "white"),
    NORMAL(20, R.drawable.ic_white_label, R.drawable.ic_white_label_bg, R.drawable.ic_green_dot, R.string.aml_title_normal, "green"),
    WARNING(40, R.drawable.ic_attention, R.drawable.ic_attention_bg, R.drawable.ic_orange_dot, R.string.aml_title_warning, "orange"),
    CRITICAL(70, R.drawable.ic_critical, R.drawable.ic_critical_bg, R.drawable.ic_red_dot, R.string.aml_title_restrictions, "red");

    public int from;
    public int spinnerIcon;
    public int dashboardIcon;
    public int iconBackground;
    public int text;
    public String name;

    /**
     * Parameter order differs from field order: the second argument is the dashboard icon and the
     * fourth the spinner icon, so GOOD gets ic_white_label on the dashboard and ic_green_dot in
     * the spinner.
     */
    ScoreStatus(int from, int dashboardIcon, int iconBackground, int spinnerIcon, int text, String name) {
        this.from = from;
        this.dashboardIcon = dashboardIcon;
        this.iconBackground = iconBackground;
        this.spinnerIcon = spinnerIcon;
        this.text = text;
        this.name = name;
    }

    /**
     * Возвращает статус проверки по показателю
     */
    public static ScoreStatus forScore(int score) {
        ScoreStatus result = GOOD;
        // Comparisons are strict, so a score equal to a threshold falls into the level below: 70
        // gives WARNING, 71 gives CRITICAL, 20 gives GOOD, and zero or negative scores stay GOOD.
        if (score > CRITICAL.from) {
            result = CRITICAL;
        } else if (score > WARNING.from) {
            result = WARNING;
        } else if (score > NORMAL.from) {
            result = NORMAL;
        }
        return result;
    }
}
