package instruments;

import model.JsonModel;

/** Body of the saved-instruments request (mappingId, flowId, sdkContext). */
public class SavedInstrumentsRequest extends JsonModel {
}
