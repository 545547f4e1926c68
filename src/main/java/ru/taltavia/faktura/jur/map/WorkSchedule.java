/*
 * Holds a point's weekly opening hours as one array per day of start and end minutes, plus a GMT
 * offset string. Static helpers parse the server's JSON and "HH:MM" strings and format minute
 * pairs back into text. getTodayWorkText and isWork read today's row in the schedule's own time
 * zone when one is set. Parceling writes the seven day arrays and then the offset. The parcel
 * constructor reads them back in the same order and rebuilds timeZone, which is never written.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.jur.utils.NumberUtils;

public class WorkSchedule implements Parcelable {

	public static final Creator<WorkSchedule> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel p) {
			return new WorkSchedule(p);
		}

		@Override
		public Object[] newArray(int size) {
			return new WorkSchedule[size];
		}
	};
	/**
	 * Each row is a flat list of pairs [start, end, start, end, ...] in minutes since midnight,
	 * with rows indexed as getCalendarDay returns them.
	 */
	public int[][] daySchedule;//0 - monday
	public String offsetGMT;

	public TimeZone timeZone;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel constructor reads back exactly seven arrays in this order, so daySchedule
		// needs seven rows here.
		for (int[] day : daySchedule) {
			dest.writeIntArray(day);
		}
		dest.writeString(offsetGMT);
	}

	public WorkSchedule() {
	}

	/**
	 * @param json - {"day_schedule": [{"to": "18:00","from": "08:00"},{"to": " 18:00","from": "08:00"},{"to": "18:00","from": "08:00"},{"to": "18:00","from": "08:00"},{"to": "18:00","from": "08:00"}]}
	 * @return decoded work period of one day (in minutes)
	 */
	public static int[] dayFromServerFormat(JSONObject json) {
		// A null object, a missing key or an empty array all give an empty day.
		JSONArray periods = json == null ? null : json.optJSONArray("day_schedule");
		int size = (periods != null) ? periods.length() : 0;
		if (size > 0) {
			int[] day = new int[size * 2];
			for (int i = 0; i < size; i++) {
				JSONObject work = periods.optJSONObject(i);
				int[] start = null;
				int[] end = null;
				if (work != null) {
					start = timeFromServerFormat(work.optString("from", null));
					end = timeFromServerFormat(work.optString("to", null));
				}

				// From "08:00" to "18:00" gives [480, 1080]. An entry that fails to parse keeps
				// its two slots at 0.
				int[] period = (start != null && end != null) ? new int[]{start[0] * 60 + start[1], end[0] * 60 + end[1]} : null;
				if (period != null && period.length == 2) {
					day[i * 2] = period[0];
					day[i * 2 + 1] = period[1];
				}
			}
			return day;
		}
		return new int[0];
	}

	/**
	 * @param strTime - string in server format (hours:minute): "07:15"
	 * @return array - of day hours minutes: [7, 15] or null if error
	 */
	public static int[] timeFromServerFormat(String strTime) {
		if (strTime == null || strTime.isEmpty()) return null;
		int delim = strTime.indexOf(':');
		int hour = -1;
		int minute = -1;
		// A colon at index 0 or no colon leaves both values at -1, so ":15" gives null.
		if (delim > 0) {
			hour = NumberUtils.parseInt(strTime.substring(0, delim), -1);
			minute = NumberUtils.parseInt(strTime.substring(delim + 1), -1);
		}
		// Hour 24 is accepted, so "24:00" parses to [24, 0], the end of an all-day period.
		return (hour >= 0 && hour <= 24 && minute >= 0 && minute <= 60) ? new int[]{hour, minute} : null;
	}

	/**
	 * @param hour   - hours
	 * @param minute - minute
	 * @return string of time (example: "07:15")
	 */
	public static String timeToString(int hour, int minute) {
		// Pads single digits with a zero: (7, 5) gives "07:05".
		String hourStr = hour < 10 ? ("0" + hour) : Integer.toString(hour);
		String minuteStr = minute < 10 ? ("0" + minute) : Integer.toString(minute);
		return hourStr + ":" + minuteStr;
	}

	public static String toPeriod(int start, int end, String delim) {
		// Minutes become hours and minutes: 480 and 1080 with " - " give "08:00 - 18:00".
		int startHour = start / 60;
		int startMinute = start % 60;
		int endHour = end / 60;
		int endMinute = end % 60;
		return timeToString(startHour, startMinute) + delim + timeToString(endHour, endMinute);
	}

	@Nullable
	public String getTodayWorkText() {
		Calendar now = Calendar.getInstance();
		if (timeZone != null) now.setTimeZone(timeZone);
		int day = getCalendarDay(now.get(Calendar.DAY_OF_WEEK));
		int[] week = day >= 0 ? daySchedule[day] : null;
		String delimiter = " - ";
		if (week != null) {
			// An empty row means no hours for today and gives null.
			if (week.length == 0) {
				return null;
			}
			if (week.length == 2) {
				return toPeriod(week[0], week[1], delimiter);
			}
			ArrayList<String> parts = new ArrayList<>();
			// Several periods are joined with ", ": [480, 720, 780, 1080] gives "08:00 - 12:00,
			// 13:00 - 18:00". A value without a partner is skipped by the halving.
			for (int i = 0; i < week.length / 2; i++) {
				String period = toPeriod(week[i * 2], week[i * 2 + 1], delimiter);
				parts.add(period);
			}

			StringBuilder sb = null;
			for (String part : parts) {
				if (part == null) {
					continue;
				}
				if (sb == null) sb = new StringBuilder();
				if (sb.length() > 0) sb.append(", ");
				sb.append(part);
			}
			return sb == null ? null : sb.toString();
		}
		return null;
	}

	/**
	 * GMT time zone
	 */
	public final void initTimeZone() {
		int[] gmt = timeFromServerFormat(offsetGMT);
		if (gmt != null && gmt.length == 2) {
			// "03:00" gives 180 minutes, that is 10,800,000 ms. A negative or unparsable offset
			// leaves timeZone as it was.
			int offset = (gmt[0] * 60 + gmt[1]) * 60000;
			timeZone = new SimpleTimeZone(offset, "q");
		}
	}


	/**
	 * @return 0..6 - monday.sunday, or -1 if invalid
	 */
	public static int getCalendarDay(int calendarDay) {
		// Turns Calendar's Sunday-first constants into a Monday-first index 0..6.
		switch (calendarDay) {
			case Calendar.MONDAY:
				return 0;
			case Calendar.TUESDAY:
				return 1;
			case Calendar.WEDNESDAY:
				return 2;
			case Calendar.THURSDAY:
				return 3;
			case Calendar.FRIDAY:
				return 4;
			case Calendar.SATURDAY:
				return 5;
			case Calendar.SUNDAY:
				return 6;
		}
		return -1;
	}

	public boolean isWork(Calendar now) {
		// This changes the time zone of the Calendar the caller passed in.
		if (timeZone != null) now.setTimeZone(timeZone);
		else now.setTimeZone(TimeZone.getDefault());
		int day = getCalendarDay(now.get(Calendar.DAY_OF_WEEK));
		int[] week = day >= 0 ? daySchedule[day] : null;
		if (week != null && week.length > 0) {

			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			for (int i = 0; i < week.length / 2; i++) {
				int start = week[i * 2];
				int end = week[i * 2 + 1];
				int startHour = start / 60;
				int startMinute = start % 60;
				// The start is inclusive and the end exclusive: for 08:00-18:00, 17:59 is open and
				// 18:00 is closed. An end of 1440 has endHour 24, so every hour of the day is
				// before it.
				boolean afterStart = hour > startHour || (hour == startHour && minute >= startMinute);
				boolean preEnd = false;
				if (afterStart) {
					int endHour = end / 60;
					int endMinute = end % 60;
					preEnd = hour < endHour || (hour == endHour && minute < endMinute);
				}
				if (afterStart && preEnd) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when all seven rows exist, none is empty, and every period runs exactly 00:00 to
	 * 24:00.
	 */
	public boolean isWorkAroundTheClock() {
		for (int i = 0; i < 7; i++) {
			int[] week = i >= 0 && i < daySchedule.length ? daySchedule[i] : null;
			if (week != null && week.length > 0) {
				for (int j = 0; j < week.length / 2; j++) {
					int startHour = week[j * 2] / 60;
					int startMinute = week[j * 2] % 60;
					int endHour = week[j * 2 + 1] / 60;
					int endMinute = week[j * 2 + 1] % 60;
					boolean aroundTheClock = startHour == 0 && startMinute == 0 && endHour == 24 && endMinute == 0;
					if (!aroundTheClock) {
						return false;
					}
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public WorkSchedule(Parcel p) {
		// The seven rows are read in writeToParcel's order, then initTimeZone rebuilds timeZone
		// from the offset.
		daySchedule = new int[7][];
		for (int i = 0; i < daySchedule.length; i++) {
			daySchedule[i] = p.createIntArray();
		}
		offsetGMT = p.readString();
		initTimeZone();
	}

}
