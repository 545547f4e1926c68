/*
 * Gathers the dashboard data: score, turnover info and a list of event counters. The Gson
 * Deserializer builds it from a JSON object whose event entries sit under each EventType's
 * jsonName, and setEventCount later updates those counters in place. The parcel carries score,
 * motionsInfo and events in that order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashboardInfo implements Parcelable {
    public EventType refreshType;
    public ScoreInfo score;
    public TurnoverInfo motionsInfo;
    public ArrayList<DashboardEvent> events;

    public DashboardInfo(Parcel in) {
        this.score = in.readParcelable(ScoreInfo.class.getClassLoader());
        this.motionsInfo = in.readParcelable(TurnoverInfo.class.getClassLoader());
        this.events = in.createTypedArrayList(DashboardEvent.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.score, flags);
        dest.writeParcelable(this.motionsInfo, flags);
        dest.writeTypedList(this.events);
    }

    public static final Creator<DashboardInfo> CREATOR = new Creator<DashboardInfo>() {
        @Override
        public DashboardInfo createFromParcel(Parcel source) {
            return new DashboardInfo(source);
        }

        @Override
        public DashboardInfo[] newArray(int size) {
            return new DashboardInfo[size];
        }
    };

    public DashboardInfo() {
    }

    public void setEventCount(EventType eventType, int count){
        // A count of -1 leaves the counters unchanged; otherwise every event of the given type is
        // updated, not only the first.
        if(events == null || count == -1) return;
        for (DashboardEvent event : events) {
            if (event.type == eventType) {
                event.setCount(count);
            }
        }
    }

    public static class Deserializer implements JsonDeserializer<DashboardInfo> {
        @Override
        public DashboardInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            DashboardInfo info = new DashboardInfo();
            // Non-object JSON, such as a JSON null, yields an info with every field null.
            if (json instanceof JsonObject) {
                JsonObject model = json.getAsJsonObject();
                info.score = context.deserialize(model.get("score"), ScoreInfo.class);
                info.motionsInfo = context.deserialize(model.get("motionsInfo"), TurnoverInfo.class);
                info.events = new ArrayList<>();
                // Walking EventType.values() puts events in enum declaration order, whatever their
                // order in the JSON, and adds one only for types whose key is present.
                for(EventType eventType: EventType.values()){
                    if(model.has(eventType.jsonName)){
                        DashboardEvent value = context.deserialize(model.get(eventType.jsonName), DashboardEvent.class);
                        // Only the count is taken from the parsed value, and getCount turns "0"
                        // into null; the type comes from the key.
                        String count = value != null ? value.getCount() : null;
                        info.events.add(new DashboardEvent(eventType, count));
                    }
                }
            }
            return info;
        }
    }
}
