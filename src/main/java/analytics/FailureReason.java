package analytics;

import model.JsonModel;

/** Why a step failed ({"failureReason": ...}), as handed to the page. */
public final class FailureReason extends JsonModel {
}
