package com.valdano.intent.sdk.network.models.getInstruments;

import model.JsonModel;

/** One entry of "instrumentList"; its fields are read with get(key). */
public class InstrumentNetwork extends JsonModel {
}
