/*
 * Downloads updates to a local SQLite database of bank objects with locations and writes them
 * while streaming the reply. checkNeedRequest sends the request when the last recorded update is
 * missing or older than a day, passing the stored database version. parseIs opens the shared
 * database and hands the "object" member to readInnerObject. readInnerObject runs one transaction
 * and calls processBanksArray for each accepted update list. saveTransactionSuccessful then
 * records the time and the new version and broadcasts "ON_DB_UPDATED". Update lists are applied
 * only when "fullUpdate" comes before them in the reply.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.map.WorkSchedule;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.Constants;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.LogUtils;

public class ObjectsLocationUpdate extends Request {

	public static final Parcelable.Creator<ObjectsLocationUpdate> CREATOR = new Parcelable.Creator<ObjectsLocationUpdate>() {
		@Override
		public ObjectsLocationUpdate createFromParcel(Parcel in) {
			return new ObjectsLocationUpdate(in);
		}

		@Override
		public ObjectsLocationUpdate[] newArray(int size) {
			return new ObjectsLocationUpdate[size];
		}
	};

	/**
	 * Preference key for the wall-clock time, in milliseconds, of the last saved update;
	 * checkNeedRequest compares it with the current time.
	 */
	private static final String LAST_UPDATE_DATE_OF_LOCATION_DB = "LAST_UPDATE_DATE_OF_LOCATION_DB";
	/**
	 * Preference key for the last "maxBDVersion" from the server, which is sent back as
	 * "versionOfBD".
	 */
	private static final String MAX_DB_VERSION_OF_LOCATION_DB = "MAX_DB_VERSION_OF_LOCATION_DB";

	/**
	 * Создать запрос списка локаций объектов.
	 *
	 * @param dbVersion текущая версия БД локаций
	 */
	public ObjectsLocationUpdate(long dbVersion) {
		super("json/objectsLocationUpdate", NetworkConnection.Method.POST);
		MapBankInfo bankForMap = BanksHelper.getBankForMap();
		String bankBic;
		if (bankForMap == null) {
			bankBic = null;
		} else {
			bankBic = bankForMap.bic;
		}
		// Without a map bank, or with an empty BIC, "bankId" is left out entirely.
		if (!TextUtils.isEmpty(bankBic)) {
			appendParameter("bankId", bankBic);
		}
		// Both values go as strings, e.g. version 42 is sent as "42".
		appendParameter("versionOfBD", String.valueOf(dbVersion));
		appendParameter("sure", String.valueOf(true));
		properties = 0x1000000 | properties & 0x1111;
	}

	public static void checkNeedRequest(SharedPreferences pref, RequestManager rm) {
		SharedPreferences prefs = FakturaApp.getPrefs();
		// A missing key, or a timestamp more than one day old, triggers a request. E.g. an update
		// saved at 10:00 yesterday and checked at 11:00 today is 25 hours old, so a request is
		// sent.
		boolean needRequest = !prefs.contains(LAST_UPDATE_DATE_OF_LOCATION_DB) ||
				prefs.getLong(LAST_UPDATE_DATE_OF_LOCATION_DB, 0) < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS;
		if (needRequest) {
			// The version is read from the preferences passed in and defaults to 0, while the
			// timestamp above comes from FakturaApp.getPrefs(), where saveTransactionSuccessful
			// writes both.
			long maxDbVersion = pref.getLong(MAX_DB_VERSION_OF_LOCATION_DB, 0);
			ObjectsLocationUpdate request = new ObjectsLocationUpdate(maxDbVersion);
			rm.execute(request);
		}
	}

	@Override
	public boolean parseIs(InputStream is, Bundle resultBundle) {
		// Stays false unless an "object" member was read and accepted, so a reply without one
		// yields false.
		boolean processed = false;

		SQLiteDatabase db = null;
		try {
			// Opened and closed through the same helper instance; the finally block pairs every
			// successful open with a close, even on IOException.
			db = LocationDbHelper.getInstance().openDatabase();

			// The reply is streamed key by key. Only the top-level "object" member is used, and
			// every other member is skipped.
			JsonReader r = new JsonReader(new InputStreamReader(is, Constants.UTF_8));
			r.beginObject();

			long maxVersion = 0;
			while (r.hasNext()) {
				if ("object".equalsIgnoreCase(r.nextName()) && r.peek() != JsonToken.NULL) {
					maxVersion = readInnerObject(r, db);
					// If "object" appears more than once, the last one decides both processed and
					// maxVersion.
					processed = maxVersion != -1;
					continue;
				}
				r.skipValue();
			}
			r.endObject();

			// Runs even when no "object" key arrived. The timestamp is then refreshed, and
			// maxVersion 0 leaves the stored version unchanged. Rejected updates save nothing.
			if (maxVersion != -1) {
				saveTransactionSuccessful(maxVersion);
			}
		} catch (IOException io) {
			// An IOException, malformed JSON included, returns false without saving the timestamp,
			// so the next checkNeedRequest asks again.
			return false;
		} finally {
			if (db != null) {
				LocationDbHelper.getInstance().closeDatabase();
			}
		}

		return processed;
	}

	/**
	 * Reads one array of banks with their objects and writes each row as it is read. The two
	 * ContentValues are reused and cleared after each write. The reader must be positioned at the
	 * array; readInnerObject calls this inside its transaction.
	 */
	public static void processBanksArray(SQLiteDatabase db, JsonReader r, ContentValues banksCV, ContentValues objectsCV) throws IOException {
		LocationDbHelper.Actions action;

		String bank_bic, head_bic, bank_name, head_name, uuid, name, address, type, services, currencies, work_time, actionName;
		double lat, lon;
		int is_main;
		String objName;
		// Обработка массива банков
		r.beginArray();
		while (r.hasNext()) { // этот цикл по банкам
			r.beginObject();
			// Reset for each bank so values from the previous bank never carry over; a missing BIC
			// stays "".
			bank_bic = "";
			bank_name = "";
			head_name = "";
			head_bic = "";

			String key;
			while (r.hasNext()) {
				key = r.nextName();
				// Bank keys are matched ignoring case, while object keys below are matched
				// exactly.
				if (key.equalsIgnoreCase("bankBic") && r.peek() != JsonToken.NULL) {
					bank_bic = r.nextString();
				} else if (key.equalsIgnoreCase("bankName") && r.peek() != JsonToken.NULL) {
					bank_name = r.nextString();
				} else if (key.equalsIgnoreCase("headBic") && r.peek() != JsonToken.NULL) {
					head_bic = r.nextString();
				} else if (key.equalsIgnoreCase("headName") && r.peek() != JsonToken.NULL) {
					head_name = r.nextString();
				} else if (key.equalsIgnoreCase("objects") && r.peek() != JsonToken.NULL) {
					// Обработка списка объектов в банке
					r.beginArray();
					// Rows take the bank_bic and head_bic read so far, so if "objects" comes
					// before "bankBic" in a bank, its objects are stored with an empty BIC.
					while (r.hasNext()) { // этот цикл по объектам
						r.beginObject();
						/// тут все значения по дефолту
						uuid = "";
						name = "";
						address = "";
						lat = 0.0d;
						lon = 0.0d;
						type = "";
						services = "";
						currencies = "";
						actionName = "";
						work_time = "";

						while (r.hasNext()) { // этот цикл по значениям в объекте
							objName = r.nextName();
							// The key is spelled "uiid" and its value becomes the row's _id, which
							// UPDATED and DELETED later match on.
							if (objName.equals("uiid") && r.peek() != JsonToken.NULL) {
								uuid = r.nextString();
							} else if (objName.equals("name") && r.peek() != JsonToken.NULL) {
								name = r.nextString();
							} else if (objName.equals("address") && r.peek() != JsonToken.NULL) {
								address = r.nextString();
							} else if (objName.equals("latitude") && r.peek() != JsonToken.NULL) {
								lat = r.nextDouble();
							} else if (objName.equals("longitude") && r.peek() != JsonToken.NULL) {
								lon = r.nextDouble();
							} else if (objName.equals("type") && r.peek() != JsonToken.NULL) {
								type = r.nextString();
							} else if (objName.equals("services") && r.peek() != JsonToken.NULL) {
								services = r.nextString();
							} else if (objName.equals("currencies") && r.peek() != JsonToken.NULL) {
								currencies = r.nextString();
							} else if (objName.equals("action") && r.peek() != JsonToken.NULL) {
								actionName = r.nextString();
							} else if (objName.equals("workTime") && r.peek() != JsonToken.NULL) {
								work_time = r.nextString();
							} else {
								r.skipValue(); // прочие поля пропускаем
							}
						}

						objectsCV.put(LocationDbHelper.ObjectFields.bank_bic.toString(), bank_bic);
						objectsCV.put(LocationDbHelper.ObjectFields.head_bic.toString(), head_bic);
						objectsCV.put(LocationDbHelper.ObjectFields._id.toString(), uuid);
						objectsCV.put(LocationDbHelper.ObjectFields.name.toString(), name);
						objectsCV.put(LocationDbHelper.ObjectFields.address.toString(), address);
						objectsCV.put(LocationDbHelper.ObjectFields.type.toString(), type);
						objectsCV.put(LocationDbHelper.ObjectFields.services.toString(), services);
						objectsCV.put(LocationDbHelper.ObjectFields.currencies.toString(), currencies);
						objectsCV.put(LocationDbHelper.ObjectFields.latitude.toString(), lat);
						objectsCV.put(LocationDbHelper.ObjectFields.longitude.toString(), lon);
						String workTimeResult;
						WorkSchedule workSchedule;
						// work_time is a JSON text nested as a string inside the stream, so it is
						// parsed separately with org.json.
						if (!TextUtils.isEmpty(work_time)) {
							JSONObject workTimeJSONObject;
							try {
								workTimeJSONObject = new JSONObject(work_time);
								workSchedule = new WorkSchedule();
								JSONObject week = workTimeJSONObject.optJSONObject("week_schedule");
								// Seven slots, Monday at index 0 through Sunday at index 6.
								workSchedule.daySchedule = new int[7][];
								if (week != null) {
									workSchedule.daySchedule[0] = WorkSchedule.dayFromServerFormat(week.optJSONObject("monday"));
									workSchedule.daySchedule[1] = WorkSchedule.dayFromServerFormat(week.optJSONObject("tuesday"));
									workSchedule.daySchedule[2] = WorkSchedule.dayFromServerFormat(week.optJSONObject("wednesday"));
									workSchedule.daySchedule[3] = WorkSchedule.dayFromServerFormat(week.optJSONObject("thursday"));
									workSchedule.daySchedule[4] = WorkSchedule.dayFromServerFormat(week.optJSONObject("friday"));
									workSchedule.daySchedule[5] = WorkSchedule.dayFromServerFormat(week.optJSONObject("saturday"));
									workSchedule.daySchedule[6] = WorkSchedule.dayFromServerFormat(week.optJSONObject("sunday"));
									// Without a "GMT_offset" key the offset is null.
									workSchedule.offsetGMT = workTimeJSONObject.optString("GMT_offset", null);
									workSchedule.initTimeZone();
								} else {
									// A work-time text without "week_schedule" yields no schedule,
									// which is stored as "".
									workSchedule = null;
								}
							} catch (JSONException e) {
								LogUtils.w(WorkSchedule.class.getSimpleName(), e.getMessage());
								// Unparseable work-time text is logged and also ends up stored as
								// "".
								workSchedule = null;
							}
						} else {
							workSchedule = null;
						}
						if (workSchedule != null) {
							// The schedule is re-encoded as {"s": [...], "g": offset}, with one
							// inner array per day holding the ints that dayFromServerFormat
							// returned.
							JSONObject toParse = new JSONObject();
							try {
								JSONArray sJSONArray = new JSONArray();
								for (int[] aDaySchedule : workSchedule.daySchedule) {
									JSONArray jsonArray = new JSONArray();
									for (int minutes : aDaySchedule) {
										jsonArray.put(minutes);
									}
									sJSONArray.put(jsonArray);
								}
								toParse.put("s", sJSONArray);
								toParse.put("g", workSchedule.offsetGMT);
								workTimeResult = toParse.toString();
							} catch (JSONException e) {
								LogUtils.w(WorkSchedule.class.getSimpleName(), e.getMessage());
								// An encoding failure stores null, unlike the "" stored when no
								// schedule was parsed.
								workTimeResult = null;
							}
						} else {
							workTimeResult = "";
						}
						objectsCV.put(LocationDbHelper.ObjectFields.work_time.toString(), workTimeResult);
						r.endObject(); // для этого джейсона объекта
						try {
							// An unknown or missing action, "" included, makes valueOf throw, so
							// the row falls back to CREATED and is inserted.
							action = LocationDbHelper.Actions.valueOf(actionName);
						} catch (IllegalArgumentException e) {
							action = LocationDbHelper.Actions.CREATED;
						}
						String idKey = LocationDbHelper.ObjectFields._id.toString();
						switch (action) {
							case CREATED:
								db.insert("objects", null, objectsCV);
								break;
							case UPDATED:
								// If no row has this id, the update or delete changes nothing.
								db.update("objects", objectsCV, idKey + " = ?", new String[]{String.valueOf(objectsCV.get(idKey))});
								break;
							case DELETED:
								db.delete("objects", idKey + " = ?", new String[]{String.valueOf(objectsCV.get(idKey))});
								break;
						}
						// Cleared so that keys from this object cannot leak into the next write.
						objectsCV.clear();
					}
					r.endArray();
				} else {
					r.skipValue();
				}
			}
			r.endObject();
			// A bank whose BIC equals its head BIC, ignoring case, is marked main; "a1" and "A1"
			// count as equal.
			is_main = bank_bic.equalsIgnoreCase(head_bic) ? 1 : 0;
			// добавляем банк
			if (LocationDbHelper.notContainsBank(db, bank_bic)) {
				banksCV.put(LocationDbHelper.BankFields.bank_bic.toString(), bank_bic);
				banksCV.put(LocationDbHelper.BankFields.bank_name.toString(), bank_name);
				banksCV.put(LocationDbHelper.BankFields.is_main.toString(), is_main);
				db.insert("banks", null, banksCV);
				banksCV.clear();
			}
			// и головной
			if (is_main == 0 && LocationDbHelper.notContainsBank(db, head_bic)) {
				banksCV.put(LocationDbHelper.BankFields.bank_bic.toString(), head_bic);
				banksCV.put(LocationDbHelper.BankFields.bank_name.toString(), head_name);
				banksCV.put(LocationDbHelper.BankFields.is_main.toString(), 1);
				db.insert("banks", null, banksCV);
				banksCV.clear();
			}

		} // конец цикла по банкам
		r.endArray();
	}

	/**
	 * Applies the update object in one non-exclusive transaction and returns its "maxBDVersion" (0
	 * if absent), or -1 when an update list came before "fullUpdate". Ending the transaction in
	 * finally rolls back anything not marked successful, including on IOException.
	 */
	public static long readInnerObject(JsonReader r, SQLiteDatabase db) throws IOException {
		String objName;
		db.beginTransactionNonExclusive();
		try {
			r.beginObject();

			ContentValues banksCV = new ContentValues();
			ContentValues objectsCV = new ContentValues();

			long maxVersion = 0;
			// сбрасывается, когда приходит признак fullUpdate
			boolean wholeUpdate = true;
			boolean rejected = false;
			while (r.hasNext()) {
				objName = r.nextName();
				if (objName.equals("fullUpdate") && r.peek() != JsonToken.NULL) {
					wholeUpdate = false;
					// A true "fullUpdate" drops and recreates both tables before the later lists
					// are applied; false keeps the tables and applies the lists as incremental
					// changes.
					if (r.nextBoolean()) {
						// Пересоздаем таблицы
						db.execSQL("DROP TABLE IF EXISTS banks");
						db.execSQL("DROP TABLE IF EXISTS objects");
						db.execSQL(LocationDbHelper.CREATE_BANKS_STRING);
						db.execSQL(LocationDbHelper.CREATE_OBJECT_STRING);
					}
				} else if (objName.equals("maxBDVersion") && r.peek() != JsonToken.NULL) {
					maxVersion = r.nextLong();
				} else if (objName.equals("mainUpdates") && r.peek() != JsonToken.NULL) {
					// обновления принимаются только после признака fullUpdate
					if (wholeUpdate) {
						// The remaining members are still read so the reader ends on the closing
						// brace. The early return below skips setTransactionSuccessful, rolling
						// back any table drop or rows written in this object.
						rejected = true;
						r.skipValue();
						continue;
					}
					// Обработка mainUpdates
					processBanksArray(db, r, banksCV, objectsCV);
				} else if (objName.equals("generalUpdates") && r.peek() != JsonToken.NULL) {
					// обновления принимаются только после признака fullUpdate
					if (wholeUpdate) {
						rejected = true;
						r.skipValue();
						continue;
					}
					// Обработка generalUpdates
					processBanksArray(db, r, banksCV, objectsCV);
				} else {
					r.skipValue();
				}
			}
			r.endObject();
			if (rejected) {
				return -1;
			}
			db.setTransactionSuccessful();
			return maxVersion;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk later, so listeners of
	 * the broadcast already see the new values.
	 */
	public static void saveTransactionSuccessful(long maxVersion) {
		SharedPreferences.Editor e = FakturaApp.getPrefs().edit();
		e.putLong(LAST_UPDATE_DATE_OF_LOCATION_DB, System.currentTimeMillis());
		// 0 means the reply gave no "maxBDVersion", so the previously stored version is kept while
		// the timestamp is still refreshed.
		if (maxVersion != 0) {
			e.putLong(MAX_DB_VERSION_OF_LOCATION_DB, maxVersion);
		}
		e.apply();
		LocalBroadcastManager.getInstance(FakturaApp.getContext()).sendBroadcast(new Intent("ON_DB_UPDATED"));
	}

	private ObjectsLocationUpdate(Parcel in) {
		super(in);
	}
}
