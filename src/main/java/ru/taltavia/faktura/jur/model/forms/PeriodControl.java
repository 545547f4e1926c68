/*
 * A form control for picking a single date or a date range through RangePickerDialog and turning
 * it into a server string. findViews creates the two calendars and must run before setField.
 * setField may switch to single-date mode by nulling dateUntil, choose a month or day format, and
 * read min/max bounds from the validators. Values come in through setDefValue or setDates and go
 * out through getValue as "since#until" strings, written by formatDate and read by parseDate.
 * onClick opens the picker with the current state in a Bundle. onDateSet writes the result back,
 * fires onChangeEvent and forwards it to an optional external listener.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;

public class PeriodControl
			extends ValidateControl
			implements View.OnClickListener, RangePickerDialog.OnDateSetListener {
	public TextView value;
	public Calendar dateSince;
	public Calendar dateUntil;
	public RangePickerDialog.OnDateSetListener listener;
	public boolean hideDayForPeriod;
	public String startDate;
	public String endDate;
	public View container;
	/**
	 * Set only for DATE fields with a non-empty dateFormat; when set, it takes precedence over
	 * both the month and day formats in formatDate and parseDate.
	 */
	public SimpleDateFormat SERVER_FORMAT;

	public PeriodControl(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	public boolean checkValidators() {
		// Validation is skipped when the field is disabled or not VISIBLE.
		return value.isEnabled() && getVisibility() == VISIBLE;
	}

	@Override
	public void findViews() {
		container = findViewById(R.id.container);
		value = findViewById(R.id.value);
		// Both calendars start at the current time; dateUntil stays non-null unless setField drops
		// it for DATE fields.
		dateSince = new GregorianCalendar();
		dateUntil = new GregorianCalendar();
	}

	public final String formatDate(Date date) {
		// Precedence is SERVER_FORMAT, then month-only SERVER_MONTH_FORMAT when days are hidden (a
		// null date gives ""), then TimeUtils.formatServerDate.
		if (SERVER_FORMAT != null) {
			return SERVER_FORMAT.format(date);
		}
		if (hideDayForPeriod) {
			return date == null ? "" : TimeUtils.SERVER_MONTH_FORMAT.format(date);
		}
		return TimeUtils.formatServerDate(date);
	}

	@Override
	public String getDisplayValue() {
		return getValue();
	}

	@Override
	public View getFocusableView() {
		return container;
	}

	public Date getPeriodBegin() {
		return dateSince == null ? null : dateSince.getTime();
	}

	public Date getPeriodEnd() {
		return dateUntil == null ? null : dateUntil.getTime();
	}

	@Override
	public String getValue() {
		// Empty display text means no value, so null is returned even though dateSince always
		// holds a time.
		if (TextUtils.isEmpty(value.getText().toString())) {
			return null;
		}

		// With a range, the result is since + "#" + until; single-date fields give just the one
		// formatted date.
		StringBuilder sb = new StringBuilder(formatDate(dateSince.getTime()));

		if (dateUntil != null) {
			sb.append("#").append(formatDate(dateUntil.getTime()));
		}

		return sb.toString();
	}

	@Override
	public boolean isReadOnly() {
		return !value.isEnabled();
	}

	@Override
	public void onClick(View v) {
		// -1 marks an unset date for the picker
		boolean hasValue = getValue() != null;
		long since = hasValue ? dateSince.getTimeInMillis() : -1L;
		long until =
				hasValue && dateUntil != null ?
						dateUntil.getTimeInMillis() :
						-1L;
		// Bounds come from the MAXVALUE/MINVALUE validator strings captured in setField; a missing
		// bound also becomes -1.
		long maxDate = endDate != null ? TimeUtils.toMillis(endDate) : -1L;
		long minDate = startDate != null ? TimeUtils.toMillis(startDate) : -1L;

		boolean hideDay = hideDayForPeriod;
		// Single-date fields ask the picker to hide the second half of the range.
		boolean hideSecondHalf = dateUntil == null;
		boolean clearButton = true;
		RangePickerDialog re = new RangePickerDialog();
		// The picker reports back through onDateSet on this control.
		re.callback = this;

		Bundle args = new Bundle(4);
		args.putBoolean("KEY_HIDE_DAY", hideDay);
		args.putBoolean("KEY_HIDE_SECOND_HALF", hideSecondHalf);
		args.putBoolean("KEY_CLEAR_BUTTON", clearButton);
		args.putLong("KEY_START_MS", since);
		args.putLong("KEY_END_MS", until);
		args.putLong("KEY_MAX_DATE", maxDate);
		args.putLong("KEY_MIN_DATE", minDate);
		re.setArguments(args);

		re.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
		// Shown through the child fragment manager of the inherited fragment.
		re.show(fragment.getChildFragmentManager(), "up");
	}

	@Override
	public void onDateSet(String dateText, long sinceTime, long untilTime) {
		value.setText(dateText);
		// The name label is made INVISIBLE, keeping its space, when the picker returns empty text.
		name.setVisibility(TextUtils.isEmpty(dateText) ? INVISIBLE : VISIBLE);
		dateSince.setTimeInMillis(sinceTime);
		// untilTime is ignored for single-date fields.
		if (dateUntil != null) {
			dateUntil.setTimeInMillis(untilTime);
		}
		onChangeEvent();

		// The external listener is called after the control's own change event.
		if (listener != null) {
			listener.onDateSet(dateText, sinceTime, untilTime);
		}
	}

	public final Date parseDate(String defValue) {
		Date date = null;
		// Parse failures are printed and yield null. Empty input also yields null with
		// SERVER_FORMAT or in month mode, while day mode hands any input to
		// TimeUtils.parseServerDate.
		if (SERVER_FORMAT != null) {
			if (!TextUtils.isEmpty(defValue)) {
				try {
					date = SERVER_FORMAT.parse(defValue);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return date;
		}
		if (hideDayForPeriod) {
			if (!TextUtils.isEmpty(defValue)) {
				try {
					date = TimeUtils.SERVER_MONTH_FORMAT.parse(defValue);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			date = TimeUtils.parseServerDate(defValue);
		}
		return date;
	}

	public void setDates(Date dateSince, Date dateUntil) {
		// Both dates are required even for single-date fields, where dateUntil is then ignored; if
		// either is null, nothing changes.
		if (dateSince == null || dateUntil == null) {
			return;
		}

		this.dateSince.setTimeInMillis(dateSince.getTime());
		if (this.dateUntil != null) {
			this.dateUntil.setTimeInMillis(dateUntil.getTime());
		}
		String dateText = RangePickerDialog.getNameForPeriod(getContext(), hideDayForPeriod,
															 this.dateSince,
															 this.dateUntil);
		value.setText(dateText);
		name.setVisibility(TextUtils.isEmpty(dateText) ? INVISIBLE : VISIBLE);

		onChangeEvent();

		if (listener != null) {
			listener.onDateSet(dateText, dateSince.getTime(), dateUntil.getTime());
		}
	}

	@Override
	public void setDefValue(String defValue) {
		this.defValue = defValue;
		// "A#B" splits into two parts. A null or empty default becomes a one-element array holding
		// null, so parseDate receives null.
		String[] split = defValue == null || defValue.isEmpty() ? new String[1] :
						 defValue.split("#");
		Date dateSince = split.length > 0 ? parseDate(split[0]) : null;
		Date dateUntil = split.length > 1 ? parseDate(split[1]) : null;

		// Parsed dates overwrite only calendars that exist; an unparseable part leaves that
		// calendar's previous time.
		if (this.dateSince != null && dateSince != null) {
			this.dateSince.setTime(dateSince);
		}
		if (this.dateUntil != null && dateUntil != null) {
			this.dateUntil.setTime(dateUntil);
		}

		// Text is rebuilt only when the start date parsed; otherwise the old text stays while the
		// name label is hidden.
		if (dateSince != null) {
			value.setText(RangePickerDialog.getNameForPeriod(getContext(), hideDayForPeriod,
															 this.dateSince,
															 this.dateUntil));
			name.setVisibility(View.VISIBLE);
		} else {
			name.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setField(Field field) {
		// DATE fields become single-date and hide the day unless their dateFormat contains "dd":
		// "MM.yyyy" hides days, "dd.MM.yyyy" shows them.
		if (field.type == Field.Type.DATE) {
			this.dateUntil = null;

			hideDayForPeriod = true;
			String dateFormat = field.dateFormat;
			if (!TextUtils.isEmpty(dateFormat)) {
				hideDayForPeriod = !dateFormat.contains("dd");
				SERVER_FORMAT = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
			}

			value.setHint(field.name);
		}

		super.setField(field);

		// Bounds are read after super.setField; a later MAXVALUE or MINVALUE entry overrides an
		// earlier one.
		if (validators != null) {
			for (Validator validator : validators) {
				if (validator.type == Validator.ValidatorType.MAXVALUE) {
					endDate = validator.value;
				}

				if (validator.type == Validator.ValidatorType.MINVALUE) {
					startDate = validator.value;
				}
			}
		}
	}

	public void setListener(RangePickerDialog.OnDateSetListener listener) {
		this.listener = listener;
	}

	@Override
	public void setReadOnly(boolean readonly) {
		value.setEnabled(!readonly);
		// Read-only mode removes the click listener so the picker cannot open, and hides the
		// calendar button and divider.
		container.setOnClickListener(readonly ? null : this);
		container.setClickable(!readonly);
		findViewById(R.id.calendar_btn).setVisibility(readonly ? GONE : VISIBLE);
		if (divider != null) {
			divider.setVisibility(readonly ? GONE : VISIBLE);
		}
	}

	@Override
	public boolean validate() {
		if (!checkValidators()) {
			return true;
		}
		String value = getValue();
		String error = Validator.validate(getContext(), validators, value, Field.Type.DATE, false);

		if (!TextUtils.isEmpty(error)) {
			showError(error);
			return false;
		}
		// After the validators pass, a range whose end lies before its start fails with the
		// no_objects string.
		if (value != null && dateUntil != null) {
			if (dateUntil.before(dateSince)) {
				showError(getContext().getString(R.string.no_objects));
				return false;
			}
		}

		hideError(false);
		return true;
	}

	@Override
	public int getLayout() {
		return R.layout.form_date;
	}
}
