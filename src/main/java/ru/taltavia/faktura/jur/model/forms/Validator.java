/*
 * Holds one field-validation rule, made of a type, a parameter string and an optional custom
 * message, and checks field values against lists of such rules. validate walks the rules in list
 * order and returns the first failure text, or null when all applicable rules pass or the list is
 * null or empty. When a regular expression fails, markWrongSymbols supplies the text with rejected
 * characters shown as '?'.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class Validator implements Parcelable {

    /**
     * Тип валидатора
     */
    public enum ValidatorType {
        REQUIRED,
        REGEXP,
        MINLENGTH,
        MAXLENGTH,
        MINVALUE,
        MAXVALUE,
        SPECIFIC
    }

    public ValidatorType type;
    /**
     * Parameter as text: the pattern for REGEXP and the bound for the length and value rules;
     * REQUIRED ignores it.
     */
    public String value;
    /**
     * Custom failure text; when null or empty, validate substitutes a localized default string
     * resource.
     */
    public String message;

    /**
     * Shared rule with no parameter or message, so a failed check reports the default empty-field
     * text.
     */
    public static final Validator REQUIRED_VALIDATOR = new Validator(ValidatorType.REQUIRED);

    public Validator(ValidatorType type) {
        this.type = type;
    }

    public Validator(ValidatorType type, String value, String message) {
        this.type = type;
        this.value = value;
        this.message = message;
    }

    /**
     * Uses the custom message unless it is null or empty; then the localized empty_field string is
     * returned.
     */
    public static String getRequiredMessage(String message, Context context) {
        return !TextUtils.isEmpty(message) ? message : context.getString(R.string.empty_field);
    }

    /**
     * Copies text with every character not covered by a non-empty match replaced by '?'. With
     * "[0-9]+" and "12a3b" the matches are "12" (0-2) and "3" (3-4), so index 2 and tail index 4
     * are marked, giving "12?3?".
     */
    public static String markWrongSymbols(String text, String pattern) {

        int endSymbol = 0;
        // Only a single bracketed character class repeated by * or +, optionally in parentheses,
        // is handled, such as "([a-z]*)"; any other pattern yields an empty string and validate
        // returns the bare message.
        if (pattern.matches("\\(?\\[.*\\](\\*|\\+)\\)?")) {
            Pattern filter = Pattern.compile(pattern);
            Matcher matcher = filter.matcher(text);

            StringBuilder sb = new StringBuilder(text);

            int nextStart = 0;
            while (matcher.find()) {
                String group = matcher.group();
                int start = matcher.start();
                int end = matcher.end();

                // Patterns with * also find empty matches before rejected characters; skipping
                // them leaves nextStart unchanged so those characters are still marked.
                if (!group.isEmpty()) {
                    int diff = start - nextStart;
                    if (diff != 0) {
                        // Characters between the previous match end and this match start were
                        // rejected; each one-for-one replace keeps sb indices aligned with text.
                        for (int i = nextStart; i < start; i++) {
                            sb.replace(i, i + 1, "?");
                        }
                    }

                    nextStart = end;
                }
            }

            endSymbol = nextStart;
            // Characters after the last non-empty match were rejected too, including the whole
            // text when nothing matched.
            if (endSymbol != sb.length()) {
                for (int i = endSymbol; i < sb.length(); i++) {
                    sb.replace(i, i + 1, "?");
                }
            }

            text = sb.toString();
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Returns the first failure message, or null. REQUIRED is skipped for CHECKBOX, REGEXP applies
     * to textual types and MOBILEBOX, and length and value rules apply only to TEXTBOX, MEMO,
     * TEXT, CURRENCYBOX and COUNTERBOX.
     */
    public static String validate(Context ctx, List<Validator> validators, String value, Field.Type type, boolean status) {
        if (validators != null && !validators.isEmpty()) {

            boolean nonReq = type != Field.Type.CHECKBOX;//для чекбокса не проверяем реквайред независимо от его значения

            boolean currency = type == Field.Type.CURRENCYBOX;
            boolean counter = type == Field.Type.COUNTERBOX;
            boolean textual = type == Field.Type.TEXTBOX || type == Field.Type.MEMO
                    || type == Field.Type.TEXT || currency || counter;

            // Value bounds are enforced for textual fields only when status is true, except
            // currency and counter fields, which are always checked.
            boolean checkValue = textual && (status || counter || currency);

            boolean checkRegexp = textual || type == Field.Type.MOBILEBOX;


            for (Validator v : validators) {

                switch (v.type) {

                    case REQUIRED:
                        if (nonReq && TextUtils.isEmpty(value)) {
                            return getRequiredMessage(v.message, ctx);
                        }
                        break;

                    case REGEXP:
                        if (checkRegexp) {
                            String pat = v.value;
                            // Null is matched as empty text; the reassignment also holds for the
                            // rules checked after this one.
                            if (value == null) {
                                value = "";
                            }
                            try {
                                // matches needs the whole text to fit, so "12a" fails "[0-9]+" and
                                // the result is the message followed by " 12?".
                                if (!value.matches(pat)) {
                                    String markWrongSymbols = markWrongSymbols(value, pat);
                                    String msg = v.message;

                                    if (TextUtils.isEmpty(msg)) {
                                        msg = ctx.getString(R.string.check_value);
                                    }
                                    if (TextUtils.isEmpty(markWrongSymbols)) {
                                        return msg;
                                    } else {
                                        return msg + " " + markWrongSymbols;
                                    }
                                }
                            } catch (PatternSyntaxException e) {
                                // regexp syntax is wrong. Just ignore this validation.
                            }
                        }
                        break;
                    case MINLENGTH:
                        if (textual) {
                            // Integer.MIN_VALUE is the fallback bound; a null value fails whatever
                            // the bound, e.g. bound 3 rejects both "ab" and null.
                            int min = NumberUtils.parseInt(v.value, Integer.MIN_VALUE);

                            if (value == null || value.length() < min) {
                                String msg = v.message;
                                if (TextUtils.isEmpty(msg)) {
                                    return ctx.getString(R.string.length_should_not_be_less_then, min);
                                } else {
                                    return msg;
                                }
                            }
                        }
                        break;

                    case MAXLENGTH:
                        if (textual) {
                            // Integer.MAX_VALUE is the fallback bound and, unlike MINLENGTH, a
                            // null value passes; bound 5 rejects "abcdef" with length 6.
                            int max = NumberUtils.parseInt(v.value, Integer.MAX_VALUE);
                            if (value != null && value.length() > max) {
                                String msg = v.message;
                                if (TextUtils.isEmpty(msg)) {
                                    return ctx.getString(R.string.length_should_be_less_then, max);
                                } else {
                                    return msg;
                                }
                            }
                        }
                        break;

                    case MINVALUE:
                        if (textual) {
                            // If the bound does not parse, the lowest finite double is used, so
                            // no finite value fails.
                            double min = NumberUtils.parseDouble(v.value, -Double.MAX_VALUE);
                            // Stays null for a null or non-numeric value such as "1,5", which then
                            // passes; on a currency field, bound 10 rejects "7.5", and the default
                            // text shows the bound formatted by formatSum.
                            Double val = null;

                            try {
                                if (value != null) {
                                    val = Double.parseDouble(value);
                                }
                            } catch (NumberFormatException e) {
                                // not a number, the check is skipped
                            }
                            if (checkValue && val != null && val < min) {
                                String msg = v.message;
                                String minStr = NumberUtils.formatSum(min);
                                if (TextUtils.isEmpty(msg)) {
                                    return ctx.getString(R.string.value_should_not_be_less_then,
                                            minStr);
                                } else {
                                    return msg;
                                }
                            }
                        }
                        break;

                    case MAXVALUE:
                        if (textual) {
                            // Fallback bound is Double.MAX_VALUE; the check mirrors MINVALUE with
                            // the comparison reversed, so a value equal to either bound passes.
                            double max = NumberUtils.parseDouble(v.value, Double.MAX_VALUE);
                            Double val = null;
                            try {
                                if (value != null) {
                                    val = Double.parseDouble(value);
                                }
                            } catch (NumberFormatException e) {
                                // not a number, the check is skipped
                            }
                            if (checkValue && val != null && val > max) {
                                String msg = v.message;
                                String maxStr = NumberUtils.formatSum(max);
                                if (TextUtils.isEmpty(msg)) {
                                    return ctx.getString(R.string.value_should_be_less_then,
                                            maxStr);
                                } else {
                                    return msg;
                                }
                            }
                        }
                        break;

                    case SPECIFIC:
                        if (!TextUtils.isEmpty(null)) {
                            return null;
                        }
                        break;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes value, message and the enum name (null when the type is null), in the order the
     * Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(message);
        String type = this.type == null ? null : this.type.name();
        dest.writeString(type);
    }

    @SuppressWarnings("NullableProblems")
    public static final Creator<Validator> CREATOR = new Creator<Validator>() {
        @Override
        public Validator createFromParcel(Parcel in) {
            return new Validator(in);
        }

        @Override
        public Validator[] newArray(int size) {
            return new Validator[size];
        }
    };

    /**
     * Reads fields in the written order; a null, empty or unknown type name leaves the type as
     * REQUIRED instead of failing.
     */
    private Validator(Parcel in) {
        value = in.readString();
        message = in.readString();
        String t = in.readString();
        ValidatorType type = ValidatorType.REQUIRED;
        if (!TextUtils.isEmpty(t)) {
            for (ValidatorType vt : ValidatorType.values()) {
                if (t.equals(vt.toString())) {
                    type = vt;
                    break;
                }
            }
        }
        this.type = type;
    }
}
