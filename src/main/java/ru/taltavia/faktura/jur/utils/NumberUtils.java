/*
 * Formats and parses money, rates and percentages with fixed separators that do not follow the
 * device locale. Shared static DecimalFormat instances back the methods: decimalFormat produces "1
 * 234,50", bigDecimalFormat produces and parses "1234.50", and decimalFormatSigned adds an
 * explicit sign. Currency codes become symbols through formatCurrency, which the sum formatters
 * append after a space. The two setFractionSpan variants apply a text style to one side of the
 * first comma through UiUtils.
 */
package ru.taltavia.faktura.jur.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class NumberUtils {
    public static final SecureRandom RND_GENERATOR = new SecureRandom();

    /**
     * A space for grouping and a comma for decimals with exactly two fraction digits: 1234567.5
     * formats as "1 234 567,50".
     */
    public static DecimalFormat decimalFormat = createFormat(2, ',', ' ');
    /**
     * A zero grouping character turns grouping off in createFormat, so this gives "1234567.50",
     * and parseBigDecimal reads the same shape.
     */
    public static DecimalFormat bigDecimalFormat = createFormat(2, '.', (char) 0);

    public static DecimalFormat createFormat(int fractionDigits, char decimalSeparator, char groupingSeparator) {
        DecimalFormat decimalFormat = new DecimalFormat();
        // Setting the minimum and maximum to the same value fixes the fraction digits, padding or
        // rounding as needed.
        decimalFormat.setMinimumFractionDigits(fractionDigits);
        decimalFormat.setMaximumFractionDigits(fractionDigits);

        // Starts from US symbols so that the minus sign and other symbols do not depend on the
        // device locale; only the two separators are overridden.
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
        formatSymbols.setDecimalSeparator(decimalSeparator);
        formatSymbols.setGroupingSeparator(groupingSeparator);

        decimalFormat.setDecimalFormatSymbols(formatSymbols);
        // Passing the zero character as groupingSeparator is the way to ask for no grouping at
        // all.
        decimalFormat.setGroupingUsed(groupingSeparator != 0);
        return decimalFormat;
    }

    public static String formatCurrency(@Nullable String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }

        // Known codes map to a symbol; any other non-empty code, such as "JPY", is returned
        // unchanged.
        switch (code) {
            case "USD":
                return "$";
            case "KZT":
                return "\u20B8";
            case "EUR":
                return "\u20AC";
            case "GBP":
                return "\u20A4";
            case "RUB":
            case "RUR":
            case "р.":
            case "руб.":
                // All four ruble spellings resolve to one string resource, which needs a context
                // from FakturaApp.
                return FakturaApp.getContext().getString(R.string.ruble);
            case "UAH":
                return "\u20b4";
            case "CHF":
                return "\u20a3";
            default:
                return code;
        }
    }

    public static String formatCurrencyWithSpace(@Nullable String code) {
        String text = formatCurrency(code);
        // Adds a leading space only when there is something to show: "USD" gives " $", and null
        // gives "".
        return TextUtils.isEmpty(text) ? "" : " " + text;
    }

    public static String formatPaymentNumber(String paymentNumber) {
        if (TextUtils.isEmpty(paymentNumber)) {
            return "";

        }
        // For example, "15" becomes "№15 ", trailing space included, so it can be placed directly
        // before other text.
        return "№" + paymentNumber + " ";
    }

    public static String formatPercent(Double value) {
        // "0.##" shows up to two fraction digits with a dot, so 12.5 gives "12.5%" and 12.0 gives
        // "12%"; null gives null.
        return (value != null)
                ? percentFormat.format(value) + "%" : null;
    }

    public static String formatRateCurrency(@Nullable Double value, @Nullable String currency) {
        // rateFormat shows two to four fraction digits with a dot, which is then swapped for a
        // comma: 1.5 with "USD" gives "1,50 $".
        return (value != null) ? rateFormat.format(value).replace('.', ',') +
                formatCurrencyWithSpace(currency) : null;
    }

    /** Пример: +100,00 $; -100,00 $; 0,00 $ */
    public static String formatSignedSumCur(@Nullable BigDecimal value, @Nullable String currency) {
        if (value == null) {
            return null;
        }
        // Zero takes the unsigned format, so it shows "0,00 $" rather than "+0,00 $"; 100 gives
        // "+100,00 $" and -100 gives "-100,00 $".
        if (BigDecimal.ZERO.compareTo(value) != 0) {
            return decimalFormatSigned.format(value) + formatCurrencyWithSpace(currency);
        } else {
            return decimalFormat.format(value) + formatCurrencyWithSpace(currency);
        }
    }

    public static CharSequence formatSignedSumCurWithSpan(@Nullable BigDecimal value, @Nullable String currency) {
        if (value == null) {
            return null;
        }
        if (BigDecimal.ZERO.compareTo(value) != 0) {
            String text = decimalFormatSigned.format(value) + formatCurrencyWithSpace(currency);
            // The three-argument setFractionSpan passes positions 0 to the first comma, so the
            // style covers the sign and whole part rather than the fraction.
            return setFractionSpan(text, R.style.Fractional_Medium, 0);
        } else {
            String text = decimalFormat.format(value) + formatCurrencyWithSpace(currency);
            return setFractionSpan(text, R.style.Fractional_Medium, 0);
        }
    }

    public static double parseDouble(final String value, double defaultValue) {
        // Double.parseDouble expects a dot, so "1,5" throws and yields the default, as does null.
        if (value == null) return defaultValue;

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(final String value, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so null and "12a" both
            // yield the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static BigDecimal parseBigDecimal(final String value, BigDecimal defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        try {
            // Sets BigDecimal parsing on the shared format on each call, so the result can be cast
            // to BigDecimal.
            bigDecimalFormat.setParseBigDecimal(true);
            // parse reads only the leading number: "12.5 руб" gives 12.5, and "12,5" stops at the
            // comma and gives 12; a ParseException occurs only when no number begins the text.
            return (BigDecimal) bigDecimalFormat.parse(value);
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    public static String formatSum(BigDecimal value) {
        // The absolute fractional part decides the form: 150.00 has a rest of 0 and prints as
        // "150", while 150.5 prints as "150.50".
        BigDecimal rest = value.remainder(BigDecimal.ONE).abs();
        if (rest.compareTo(new BigDecimal(0.0001)) < 0) {
            return decimalFormatWithoutNull.format(value);
        }
        return bigDecimalFormat.format(value);
    }

    public static String formatSum(Double value) {
        // Uses the comma format without a currency: 1234.5 gives "1 234,50", and null gives null.
        return (value != null)
                ? decimalFormat.format(value) : null;
    }

    public static String formatSumCur(String value, String currency) {
        // The string must use a dot, as parseBigDecimal expects: "1234.5" with "USD" gives "1
        // 234,50 $", and unparseable text gives null.
        return (value != null)
                ? formatSumCur(parseBigDecimal(value, null), currency) : null;
    }

    public static String formatSumCur(BigDecimal value, String currency) {
        return (value != null)
                ? (decimalFormat.format(value)
                    + (formatCurrencyWithSpace(currency))) : null;
    }

    public static String formatSumCurrency(BigDecimal value, String currency) {
        // Appends the currency exactly as given, with no symbol mapping and no space: 5 with "₽"
        // gives "5,00₽".
        return (value != null)
                ? (decimalFormat.format(value)
                + currency) : null;
    }

    public static String formatSumCurrency(Double value, String currency) {
        return (value != null)
                ? (decimalFormat.format(value)
                    + currency) : null;
    }

    public static CharSequence setFractionSpan(String text, int style) {
        if (!text.isEmpty()) {
            // Styles from the first comma to the end, covering the fraction and any currency
            // suffix; text that starts with a comma or has none comes back unstyled.
            int separatorPos = text.indexOf(",");
            if (separatorPos > 0) {
                return UiUtils.setTextAppearanceSpan(text, style, separatorPos, text.length());
            }
        }
        return text;
    };

    public static CharSequence setFractionSpan(String text, int style, int start) {
        // Unlike the two-argument variant, this one accepts null and returns it unchanged.
        if (text != null && !text.isEmpty()) {
            int separatorPos = text.indexOf(",");
            if (separatorPos > 0) {
                return UiUtils.setTextAppearanceSpan(text, style, start, separatorPos);
            }
        }
        return text;
    }

    /**
     * These three are assigned in the static block below, and class initialization finishes before
     * any method can use them.
     */
    public static DecimalFormat percentFormat;
    public static DecimalFormat rateFormat;
    public static DecimalFormat decimalFormatSigned;

    static {
        decimalFormatSigned = NumberUtils.createFormat(2, ',', ' ');
        // Both prefixes are set explicitly, so non-zero values always carry "+" or "-" next to the
        // grouped, comma-decimal digits.
        decimalFormatSigned.setPositivePrefix("+");
        decimalFormatSigned.setNegativePrefix("-");

        percentFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        // Two to four fraction digits, with a dot and no grouping, which formatRateCurrency then
        // changes to a comma.
        rateFormat = new DecimalFormat("0.00##", new DecimalFormatSymbols(Locale.US));
    }

    /**
     * Zero fraction digits without grouping: 1234567 prints as "1234567". formatSum uses it for
     * values that have no fractional part.
     */
    public static DecimalFormat decimalFormatWithoutNull = NumberUtils.createFormat(0, '.', (char)0);
}
