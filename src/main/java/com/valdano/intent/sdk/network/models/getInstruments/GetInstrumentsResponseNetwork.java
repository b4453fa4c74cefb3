package com.valdano.intent.sdk.network.models.getInstruments;

import java.util.List;

import model.JsonModel;

import org.json.JSONObject;

/** The saved-instruments API answer: a consent link to open, or the user's instruments. */
public class GetInstrumentsResponseNetwork extends JsonModel {
    /** "instrumentList" parsed once; null until then. */
    public List<InstrumentNetwork> cachedInstruments;

    public enum Type {
        CONSENT_INTENT,
        SAVED_INSTRUMENTS,
        UNKNOWN
    }

    /** "appCommCheckData" as a model; an absent object reads as an empty one, so every field is null. */
    public JsonModel getAppCommCheckData() {
        // The new model shares this object's factory, so nested reads build objects the same way.
        JsonModel data = new JsonModel();
        data.objectFactory = objectFactory;
        Object value = get("appCommCheckData");
        // A missing or non-object value keeps the default payload.
        if (value instanceof JSONObject) {
            data.payload = (JSONObject) value;
        }
        return data;
    }
}
