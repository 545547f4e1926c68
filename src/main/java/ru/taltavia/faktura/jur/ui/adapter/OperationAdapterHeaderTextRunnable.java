/*
 * Fits a date header into its TextView in three steps: the full date-and-weekday text, then the
 * short date with the weekday, then the short date alone. It measures against getMeasuredWidth, so
 * it needs the header to be measured already; at width 0 the full text never fits.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public final class OperationAdapterHeaderTextRunnable
implements Runnable {
    public final OperationAdapter.HeaderHolder holder;

    public OperationAdapterHeaderTextRunnable(OperationAdapter.HeaderHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        CharSequence charSequence;
        String fullText = holder.itemView.getContext().getString(R.string.account_date_and_week_day, holder.date, holder.dayOfWeek);
        // Ellipsizing to the measured width shows whether the full text fits; an unchanged string
        // means it does.
        String ellipsized = TextUtils.ellipsize(fullText, holder.headerName.getPaint(), holder.headerName.getMeasuredWidth(), TextUtils.TruncateAt.END).toString();
        int length = ellipsized.length();
        if (ellipsized.contentEquals(fullText)) {
            // Only the weekday part, from its first index to the end, gets the info color.
            charSequence = UiUtils.setColorSpan(fullText, R.color.operation_info_color, fullText.indexOf(holder.dayOfWeek), fullText.length());
        } else if (length < 14 && length >= 9 && (length != 9 || !ellipsized.endsWith(String.valueOf('\u2026')))) {
            // The full text does not fit: show the short date together with the day of week
            Context context = holder.itemView.getContext();
            // Reached when the ellipsized text has 9 to 13 characters, except 9 ending in an
            // ellipsis. Length 12 takes this branch; length 14 or 8 falls to the date alone.
            Object[] args = new Object[2];
            Date date = TimeUtils.parseServerDate(holder.date);
            // An unparsable date gives an empty date part, but the weekday is still shown.
            String dateText = date != null ? TimeUtils.CLIENT_DATE_MONTH_FORMAT.format(date) : "";
            args[0] = dateText;
            args[1] = holder.dayOfWeek;
            String shortText = context.getString(R.string.account_date_and_week_day, args);
            charSequence = UiUtils.setColorSpan(shortText, R.color.operation_info_color, shortText.indexOf(holder.dayOfWeek), shortText.length());
        } else {
            // Narrowest case: the short date with no color; an unparsable date leaves the header
            // empty.
            Date date = TimeUtils.parseServerDate(holder.date);
            charSequence = date == null ? "" : TimeUtils.CLIENT_DATE_MONTH_FORMAT.format(date);
        }
        holder.headerName.setText(charSequence);
    }
}
