/*
 * Loads the map points matching the fragment's filter from the local objects database and
 * publishes them back to the fragment. Each run takes a new number from the shared
 * LocationDbHelper.requestId counter. A later run bumps that counter, and this run then stops
 * reading and drops its result, so only the newest load reaches the fragment. Rows are fetched
 * with a hand-built SQL query in pages of 1000 ordered by id, optionally narrowed to points open
 * right now. The result is handed to the list refresh runnable posted on the map view.
 */
package ru.taltavia.faktura.jur.map;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import ru.taltavia.faktura.jur.api.db.LocationDbHelper;

public final class GoogleMapFragmentUpdatePointsRunnable implements Runnable {
    public final GoogleMapFragment fragment;

    public GoogleMapFragmentUpdatePointsRunnable(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        Filter filter = fragment.filter;
        // Incrementing the static counter claims this run and makes any older run that is still
        // reading see a mismatch and stop.
        int requestId = ++LocationDbHelper.requestId;
        ArrayList<InputPoint> points = new ArrayList<>();
        // When only working points are wanted, they are checked against the current time
        Calendar now = filter.workTime == Filter.WorkTime.NOW ? Calendar.getInstance() : null;
        // The database stays open for the whole paging loop and is closed once after it.
        LocationDbHelper.getInstance().openDatabase();
        // Paging starts with ids above 0. The value is appended into the SQL text unquoted.
        String lastId = "0";
        // Points are read page by page, each page starting after the last loaded id
        while (true) {
            String workTime = LocationDbHelper.ObjectFields.work_time.toString();
            String id = LocationDbHelper.ObjectFields._id.toString();
            String currencies = LocationDbHelper.ObjectFields.currencies.toString();
            String services = LocationDbHelper.ObjectFields.services.toString();
            String type = LocationDbHelper.ObjectFields.type.toString();
            ArrayList<InputPoint> page = null;
            ArrayList<String> types = filter.types;
            // Without a bank BIC, or without at least one type, no query runs. The page stays null
            // and the loop ends with an empty result.
            if (!TextUtils.isEmpty(filter.bic) && types != null && !types.isEmpty()) {
                String bic = filter.bic;
                StringBuilder query = new StringBuilder("select ");
                query.append(LocationDbHelper.SELECT_OBJECT_STRING).append(" FROM ").append("objects")
                        .append(" WHERE (");
                // Both placeholders are bound to the same BIC at the rawQuery call, so a point
                // matches on either its bank BIC or its head BIC.
                query.append(id).append(" > ").append(lastId).append(") AND (");
                query.append(LocationDbHelper.ObjectFields.bank_bic.toString()).append(" = ? OR ");
                query.append(LocationDbHelper.ObjectFields.head_bic.toString()).append(" = ?)");
                // With the open-now filter, rows without work time text are excluded in SQL,
                // before the schedule check done in memory.
                if (filter.workTime == Filter.WorkTime.NOW) {
                    query.append(" AND (").append(workTime).append(" IS NOT NULL AND ").append(workTime)
                            .append(" != \"\")");
                }

                // Types A and P are removed from a copy of the filter's list because each gets its
                // own service and currency conditions; the remaining types are matched by type
                // alone.
                ArrayList<String> otherTypes = new ArrayList<>(types);
                boolean hasAtm = otherTypes.remove("A");
                boolean hasPartnerAtm = otherTypes.remove("P");
                boolean hasAnyAtm = hasAtm || hasPartnerAtm;
                // This opening parenthesis, like the AND ( opened for other types below, is closed
                // by the single parenthesis appended after all type conditions.
                if (hasAnyAtm) {
                    query.append(" AND (");
                }
                if (hasAtm) {
                    String atmServices = filter.getAtmServices("A");
                    String atmCurrencies = filter.getAtmCurrencies("A");
                    // Only the letters u and h in the services filter, and R, U and E in the
                    // currencies filter, add conditions; other letters are ignored.
                    boolean byServices = !TextUtils.isEmpty(atmServices)
                            && (atmServices.contains("u") || atmServices.contains("h"));
                    boolean byCurrencies = !TextUtils.isEmpty(atmCurrencies) && (atmCurrencies.contains("R")
                            || atmCurrencies.contains("U") || atmCurrencies.contains("E"));
                    boolean wrap = !otherTypes.isEmpty() && (byServices || byCurrencies);
                    query.append(wrap ? "(" : "");
                    query.append(type);
                    query.append(" ='");
                    query.append("A");
                    query.append("'");
                    if (byServices) {
                        // Example for services uh: the appends give AND (services LIKE '%u%' AND
                        // services LIKE '%h%' AND services LIKE '%, and deleting 20 characters
                        // leaves AND (services LIKE '%u%' AND services LIKE '%h%' before the
                        // closing parenthesis. Every chosen letter must be present.
                        query.append(" AND (").append(services).append(" LIKE '%");
                        query.append(atmServices.contains("u") ? "u%' AND services LIKE '%" : "");
                        query.append(atmServices.contains("h") ? "h%' AND services LIKE '%" : "");
                        // drop the unfinished trailing LIKE condition
                        query.delete(query.length() - 20, query.length());
                        query.append(")");
                    }
                    if (byCurrencies) {
                        // Currencies follow the same pattern; the 22 deleted characters are the
                        // AND currencies LIKE '% left behind by the last letter.
                        query.append(" AND (").append(currencies).append(" LIKE '%");
                        query.append(atmCurrencies.contains("R") ? "R%' AND currencies LIKE '%" : "");
                        query.append(atmCurrencies.contains("U") ? "U%' AND currencies LIKE '%" : "");
                        query.append(atmCurrencies.contains("E") ? "E%' AND currencies LIKE '%" : "");
                        // drop the unfinished trailing LIKE condition
                        query.delete(query.length() - 22, query.length());
                        query.append(")");
                    }
                    if (wrap) {
                        query.append(")");
                    }
                }
                if (hasPartnerAtm) {
                    String atmServices = filter.getAtmServices("P");
                    String atmCurrencies = filter.getAtmCurrencies("P");
                    boolean byServices = !TextUtils.isEmpty(atmServices)
                            && (atmServices.contains("u") || atmServices.contains("h"));
                    boolean byCurrencies = !TextUtils.isEmpty(atmCurrencies) && (atmCurrencies.contains("R")
                            || atmCurrencies.contains("U") || atmCurrencies.contains("E"));
                    boolean wrap = !otherTypes.isEmpty() && (byServices || byCurrencies);
                    // P is joined to A with OR, so either type matches, each under its own service
                    // and currency conditions.
                    query.append(hasAtm ? " OR " : "");
                    query.append(wrap ? "(" : "");
                    query.append(type);
                    query.append(" ='");
                    query.append("P");
                    query.append("'");
                    if (byServices) {
                        query.append(" AND (").append(services).append(" LIKE '%");
                        query.append(atmServices.contains("u") ? "u%' AND services LIKE '%" : "");
                        query.append(atmServices.contains("h") ? "h%' AND services LIKE '%" : "");
                        query.delete(query.length() - 20, query.length());
                        query.append(")");
                    }
                    if (byCurrencies) {
                        query.append(" AND (").append(currencies).append(" LIKE '%");
                        query.append(atmCurrencies.contains("R") ? "R%' AND currencies LIKE '%" : "");
                        query.append(atmCurrencies.contains("U") ? "U%' AND currencies LIKE '%" : "");
                        query.append(atmCurrencies.contains("E") ? "E%' AND currencies LIKE '%" : "");
                        query.delete(query.length() - 22, query.length());
                        query.append(")");
                    }
                    if (wrap) {
                        query.append(")");
                    }
                }
                if (!otherTypes.isEmpty()) {
                    // If A or P already opened the group, the other types are OR-ed into it;
                    // otherwise they open it. Example for types B and C only: AND (type ='B' OR
                    // type='C' OR type=' is trimmed to AND (type ='B' OR type='C' and then closed
                    // below.
                    query.append(hasAnyAtm ? " OR " : " AND (");
                    query.append(type);
                    query.append(" ='");
                    // Type values are written into the SQL text; only the two BIC placeholders are
                    // bound.
                    for (String otherType : otherTypes) {
                        query.append(otherType);
                        query.append("' OR type='");
                    }
                    // remove the last "OR type='"
                    query.delete(query.length() - 9, query.length());
                }
                query.append(")");
                // Each page holds at most 1000 rows in ascending id order, so the next page can
                // resume right after this page's last id.
                query.append(" ORDER BY ").append(id).append(" ASC LIMIT ").append("1000");

                Cursor cursor = LocationDbHelper.getInstance().mDatabase.rawQuery(query.toString(),
                        new String[]{bic, bic});
                // An empty result leaves page null, which ends paging.
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(id);
                    int typeIndex = cursor.getColumnIndex(type);
                    int servicesIndex = cursor.getColumnIndex(services);
                    int currenciesIndex = cursor.getColumnIndex(currencies);
                    int nameIndex = cursor.getColumnIndex(LocationDbHelper.ObjectFields.name.toString());
                    int addressIndex = cursor.getColumnIndex(LocationDbHelper.ObjectFields.address.toString());
                    int latitudeIndex = cursor.getColumnIndex(LocationDbHelper.ObjectFields.latitude.toString());
                    int longitudeIndex = cursor.getColumnIndex(LocationDbHelper.ObjectFields.longitude.toString());
                    int workTimeIndex = cursor.getColumnIndex(workTime);
                    page = new ArrayList<>(cursor.getCount());
                    // Reading stops mid-page as soon as a newer run bumps the counter, and the
                    // check below then discards the partial page.
                    do {
                        page.add(new InputPoint(cursor.getString(idIndex), cursor.getDouble(latitudeIndex),
                                cursor.getDouble(longitudeIndex), cursor.getString(nameIndex),
                                cursor.getString(addressIndex), cursor.getString(typeIndex),
                                cursor.getString(servicesIndex), cursor.getString(currenciesIndex),
                                cursor.getString(workTimeIndex)));
                    } while (cursor.moveToNext() && LocationDbHelper.requestId == requestId);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
            // Only an empty or missing page, or a newer run, ends paging. A page whose points are
            // all filtered out does not, since lastId comes from the unfiltered page.
            if (page == null || page.isEmpty() || LocationDbHelper.requestId != requestId) {
                break;
            }
            // With the open-now filter, each point parses its work time. It is kept only if its
            // schedule says it is working at the moment captured before paging began. Points
            // without a schedule are dropped.
            if (now != null) {
                for (InputPoint point : page) {
                    point.setWorkTime();
                    WorkSchedule schedule = point.schedule;
                    if (schedule != null && schedule.isWork(now)) {
                        points.add(point);
                    }
                }
            } else {
                points.addAll(page);
            }
            // Example: a page ending at id 1500 makes the next query ask only for ids above 1500.
            lastId = page.get(page.size() - 1).id;
        }
        LocationDbHelper.getInstance().closeDatabase();
        // A newer run owns the fragment state and will publish its own points.
        if (LocationDbHelper.requestId != requestId) {
            return;
        }
        // Clearing pointsThread first lets the posted list refresh proceed, since that refresh
        // does nothing while pointsThread is set.
        fragment.pointsThread = null;
        fragment.points = points;
        // Posting to the map view makes the list refresh run on that view's thread instead of this
        // one.
        fragment.mapView.post(new GoogleMapFragmentUpdateListRunnable(fragment));
    }
}
