package ru.taltavia.faktura.rangepicker.utilities;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.os.ConfigurationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers of the range picker.
 */
public final class PickerUtils {
    /**
     * Format of the minDate/maxDate attribute values.
     */
    private static final SimpleDateFormat ATTRIBUTE_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    private PickerUtils() {
    }

    /**
     * The first locale of the context's configuration.
     */
    public static Locale getLocale(Context context) {
        return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    }

    public static boolean isLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A 544 ms pulse of the view: shrinks to decreaseRatio, grows to increaseRatio, back to 1.
     */
    public static ObjectAnimator getPulseAnimator(View labelToAnimate, float decreaseRatio, float increaseRatio) {
        Keyframe k0 = Keyframe.ofFloat(0f, 1f);
        Keyframe k1 = Keyframe.ofFloat(0.275f, decreaseRatio);
        Keyframe k2 = Keyframe.ofFloat(0.69f, increaseRatio);
        Keyframe k3 = Keyframe.ofFloat(1f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, k0, k1, k2, k3);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, k0, k1, k2, k3);
        ObjectAnimator pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(labelToAnimate, scaleX, scaleY);
        pulseAnimator.setDuration(544);
        return pulseAnimator;
    }

    /**
     * Day, month and year in the user's locale, e.g. "5 марта 2021 г.".
     */
    public static String formatDayMonthAndYear(Context context, Calendar date) {
        return DateUtils.formatDateTime(context, date.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Reads an "MM/dd/yyyy" date into outDate; false (outDate unchanged) for empty or bad text.
     */
    public static boolean parseDate(String date, Calendar outDate) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        try {
            synchronized (ATTRIBUTE_DATE_FORMAT) {
                outDate.setTime(ATTRIBUTE_DATE_FORMAT.parse(date));
            }
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static String upperCaseFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
