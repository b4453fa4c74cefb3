package payload;

import model.JsonModel;

/** Body of the pay API: the payment mode and the "sdkContext" block. */
public final class PgPayRequest extends JsonModel {
}
